// Stand-in for Realm Java's io.realm.RealmResults (Realm's runtime needs its native library):
// the managed objects a query matched, in the query's order.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Fixed when the query runs; Realm's results update as the Realm changes.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final Realm mRealm;
    private final RealmFile.Table mTable;
    private final List<E> mObjects;

    RealmResults(Realm realm, RealmFile.Table table, List<E> objects) {
        mRealm = realm;
        mTable = table;
        mObjects = objects;
    }

    @Override
    public E get(int location) {
        return mObjects.get(location);
    }

    @Override
    public int size() {
        return mObjects.size();
    }

    /**
     * Deletes every matched object from the Realm; the results are empty afterwards.
     */
    public boolean deleteAllFromRealm() {
        mRealm.checkIfInTransaction();
        if (mObjects.isEmpty()) {
            return false;
        }
        for (E object : mObjects) {
            mTable.delete(object);
        }
        mObjects.clear();
        return true;
    }
}
