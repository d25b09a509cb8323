/*
 * Builds an options menu from a MenuDataSource and routes selections to a MenuDelegate.
 * addMenuItem rebuilds the menu from scratch each time, adding each group's MenuData as items and
 * mapping every created MenuItem to its MenuData. onOptionsItemSelected uses that map to find the
 * data, toggle its check state and notify the delegate. Icons come from a resource set at once, or
 * from a URL loaded through PicassoFactory and applied when the bitmap arrives.
 */
package arch.maps.utils.ui.menu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import arch.component.files.picasso.PicassoFactory;
import arch.maps.utils.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class MapMenuFactory {

    public interface MenuDelegate {

        void onMenuItemSelected(MenuData data);
    }

    private final Fragment mFragment;
    private final MenuDelegate mMenuDelegate;
    private HashMap<MenuItem, MenuData> mMenuItems;
    private PicassoFactory mPicassoFactory;
    private MenuDataSource mMenuDatasource;
    private Random mRandomInteger;
    private ArrayList<Integer> mGroupIds;
    private final int mMenuIconSize;

    public MapMenuFactory(Fragment fragment,  MenuDelegate delegate, MenuDataSource dataSource) {
        mFragment = fragment;
        // getDimension yields pixels as a float, truncated here to a whole pixel size for loaded
        // icons.
        mMenuIconSize = (int)(fragment.getResources().getDimension(R.dimen.map_icon_menu_size));
        mPicassoFactory = PicassoFactory.create(fragment.getContext());

        mMenuDatasource = dataSource;
        mMenuDelegate = delegate;
        mRandomInteger = new Random();
        mMenuItems = new HashMap<>();
        mGroupIds = new ArrayList<>();
    }

    public void setMenuDataSource(MenuDataSource dataSource) {
        mMenuDatasource = dataSource;
    }

    public void addMenuItem(Menu menu) {
        // Groups from the previous build are removed and the item map cleared, so MenuItems from
        // an old build no longer resolve to data.
        for (int i = 0, size = mGroupIds.size(); i < size; i++) {
            menu.removeGroup(mGroupIds.get(i));
        }
        mMenuItems.clear();
        mGroupIds.clear();
        menu.clear();

        int groupSize = mMenuDatasource.getGroupSize();
        // Orders start at 1001 and continue across groups: a group of three takes 1001 to 1003 and
        // the next starts at 1004. Null or empty groups add no items and no orders, but their id
        // is still recorded.
        int orderInGrup = 1001;
        for (int i = 0; i < groupSize; i++) {
            int groupId = mMenuDatasource.getGroupId(i);
            mGroupIds.add(groupId);
            ArrayList<MenuData> dataArray = mMenuDatasource.getGroupItems(groupId);
            if (dataArray == null || dataArray.isEmpty()) {
                continue;
            }
            addGroupMenuItems(menu, groupId, orderInGrup, dataArray);
            orderInGrup += dataArray.size();
        }
    }

    public void onOptionsItemSelected(MenuItem item) {
        MenuData data = getItem(item);
        if (data != null) {
            // The item's new state is the opposite of its current one and is copied into the
            // MenuData before the delegate runs, so the delegate sees the new value.
            if (item.isCheckable()) {
                boolean check = !item.isChecked();
                item.setChecked(check);
                data.setCheck(check);
            }
            if (mMenuDelegate != null) {
                mMenuDelegate.onMenuItemSelected(data);
            }
        }
    }

    public MenuData getItem(MenuItem item) {
        return mMenuItems.get(item);
    }

    private void addGroupMenuItems(Menu menu, int groupId, int orderInGrup, ArrayList<? extends MenuData> dataArray) {
        if (dataArray == null || dataArray.isEmpty()) {
            return;
        }
        boolean checkable = false;
        for (int i = 0; i < dataArray.size(); i++) {
            // Item ids are random ints; icons later find their item by scanning the map for this
            // id.
            int menuId = mRandomInteger.nextInt();
            MenuData data = dataArray.get(i);
            MenuItem menuItem = menu.add(groupId, menuId, orderInGrup + i, data.getItemName());
            menuItem.setEnabled(data.isEnabled());
            // Only data built with a check flag sets a checked state, and one such item makes the
            // whole group checkable.
            if (data.isEnableCheck()) {
                menuItem.setChecked(data.isCheck());
                checkable = true;
            }
            mMenuItems.put(menuItem, data);
            // A non-zero resource icon takes priority; the URL is only loaded when there is no
            // resource.
            if (data.getMenuIconRes() != 0) {
                onMenuIconRes(menuId, data.getMenuIconRes());
            } else if (!TextUtils.isEmpty(data.getIconUrl())) {
                loadMenuImage(menuId, data.getIconUrl(), mMenuIconSize);
            }
        }
        // The last argument is false, so the items in a group check independently rather than as a
        // radio set.
        menu.setGroupCheckable(groupId, checkable, false);
    }

    private void loadMenuImage(int menuId, String iconUrl, int size) {
        mPicassoFactory.load(iconUrl, size, bitmap -> {
            if (bitmap != null) {
                onMenuImageLoaded(menuId, bitmap);
            }
        });
    }

    private void onMenuImageLoaded(int menuId, Bitmap bitmap) {
        MenuItem menuItem = getMenuItem(menuId);
        // The bitmap arrives later, so the item may be gone after a rebuild or the fragment
        // detached; in either case the icon is skipped.
        if (menuItem != null && mFragment.isAdded()) {
            Resources res = mFragment.getResources();
            menuItem.setIcon(new BitmapDrawable(res, bitmap));
        }
    }

    private void onMenuIconRes(int menuId, int iconRes) {
        MenuItem menuItem = getMenuItem(menuId);
        if (menuItem != null)
            menuItem.setIcon(iconRes);
    }

    /**
     * Linear scan over all current items; returns null when no item has this id.
     */
    private MenuItem getMenuItem(int menuId) {
        for (MenuItem item : mMenuItems.keySet()) {
            if (menuId == item.getItemId()) {
                return item;
            }
        }
        return null;
    }
}
