/*
 * Holds menu groups for MapMenuFactory: a subclass supplies the count, each group index gets a
 * random int id, and each id maps to its list of MenuData.
 */
package arch.maps.utils.ui.menu;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Random;

public abstract class MenuDataSource {

    private ArrayList<Integer> mGroupIds;
    private ArrayMap<Integer, ArrayList<MenuData>> mGroupItems;

    public abstract int getGroupSize();

    /**
     * getGroupSize is called from here, before the subclass constructor body runs, so it must not
     * depend on fields set there.
     */
    public MenuDataSource() {
        mGroupIds = new ArrayList<>();
        mGroupItems = new ArrayMap<>();
        generateGroupIds();
    }

    /**
     * New random ids replace the old ones, so lists stored under old ids can no longer be reached
     * through getGroupId.
     */
    public void updateGroupSize() {
        mGroupIds.clear();
        generateGroupIds();
    }

    public void setGroupItems(ArrayList<MenuData> groupItem) {
        setGroupItems(0, groupItem);
    }

    public ArrayList<MenuData> getItems() {
        return getGroupItems(0);
    }

    /**
     * Takes an index, not an id; an index outside the generated ids throws
     * IndexOutOfBoundsException.
     */
    public void setGroupItems(int grupIndex, ArrayList<MenuData> groupItem) {
        int groupId = getGroupId(grupIndex);
        mGroupItems.put(groupId, groupItem);
    }

    /**
     * Takes a group id; an id with nothing stored returns null.
     */
    public ArrayList<MenuData> getGroupItems(int grupId) {
        return mGroupItems.get(grupId);
    }

    public int getGroupId(int index) {
        return mGroupIds.get(index);
    }

    private void generateGroupIds() {
        Random randomInteger = new Random();
        // getGroupSize is re-read on each pass of the loop.
        for (int i = 0; i < getGroupSize(); i++) {
            int groupId = randomInteger.nextInt();
            mGroupIds.add(groupId);
        }
    }

}
