/*
 * Describes one menu entry: a payload object, the item title, an icon given either as a URL or a
 * resource id, and a check state. The static factories pick a private constructor, and all of them
 * end in the six-argument one. The factories that take a check value also turn checking on, and
 * every entry starts enabled. MapMenuFactory reads these values to build items and writes the
 * check state back on selection.
 */
package arch.maps.utils.ui.menu;

public class MenuData {

    /**
     * A divider has an empty title, no icon and starts disabled; its payload is an empty String.
     */
    public static MenuData createDivider() {
        MenuData data = new MenuData("", null, null);
        data.mEnabled = false;
        return data;
    }

    public static MenuData create(Object data, String groupName, String menuIcon) {
        return new MenuData(data, groupName, menuIcon);
    }

    /**
     * A resource id of 0 counts as no resource icon.
     */
    public static MenuData create(Object data, String groupName, int menuIconRes) {
        return new MenuData(data, groupName, menuIconRes);
    }

    public static MenuData create(Object data, String groupName, String menuIcon, boolean check) {
        return new MenuData(data, groupName, menuIcon, check);
    }

    public static MenuData create(Object data, String groupName, int menuIconRes, boolean check) {
        return new MenuData(data, groupName, menuIconRes, check);
    }

    private Object mData;
    private String mDataType;
    private boolean mCheck;
    private boolean mEnableCheck;
    private String mMenuIcon;
    private int mMenuIconRes;
    private String mItemName;
    private boolean mEnabled;

    private MenuData(Object data, String groupName, String menuIcon) {
        this(data, groupName, menuIcon, 0, false, false);
    }

    private MenuData(Object data, String groupName, int menuIconRes) {
        this(data, groupName, null, menuIconRes, false, false);
    }

    private MenuData(Object data, String groupName, String menuIcon, boolean check) {
        this(data, groupName, menuIcon, 0, check, true);
    }

    private MenuData(Object data, String groupName, int menuIconRes, boolean check) {
        this(data, groupName, null, menuIconRes, check, true);
    }

    private MenuData(Object data, String groupName, String menuIcon, int menuIconRes,
                                                                boolean check, boolean enableCheck) {
        mData = data;
        // The payload must not be null, since its class name is read here; a null payload throws a
        // NullPointerException.
        mDataType = data.getClass().getName();
        // The groupName argument becomes the item title shown in the menu.
        mItemName = groupName;
        mMenuIcon = menuIcon;
        mMenuIconRes = menuIconRes;
        mCheck = check;
        mEnableCheck = enableCheck;
        mEnabled = true;
    }

    public String getItemName() {
        return mItemName;
    }

    /**
     * Unchecked cast: a wrong T only fails, with a ClassCastException, where the caller uses the
     * result.
     */
    public <T> T getData() {
        return (T) mData;
    }

    /**
     * Compares exact class names, so a payload that is a subclass of classz gives false, unlike
     * instanceof.
     */
    public boolean isDataInstanceOfClass(Class classz) {
        return classz.getName().equals(mDataType);
    }

    public boolean isCheck() {
        return mCheck;
    }

    public String getIconUrl() {
        return mMenuIcon;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    public boolean isEnableCheck() {
        return mEnableCheck;
    }

    public int getMenuIconRes() {
        return mMenuIconRes;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
