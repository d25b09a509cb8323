// Stand-in for Realm Java's io.realm.RealmSchema (Realm's runtime needs its native library):
// the classes stored in a Realm file, looked up by their internal class name.
package io.realm;

import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> mClasses;

    RealmSchema(Map<String, RealmObjectSchema> classes) {
        mClasses = classes;
    }

    /**
     * Returns null when the file holds no class of that name.
     */
    public RealmObjectSchema get(String className) {
        return mClasses.get(className);
    }
}
