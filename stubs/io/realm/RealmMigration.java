// Stand-in for Realm Java's io.realm.RealmMigration (Realm's runtime needs its native library).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
