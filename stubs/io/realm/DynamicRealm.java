// Stand-in for Realm Java's io.realm.DynamicRealm (Realm's runtime needs its native library):
// the untyped view of a Realm file that a RealmMigration receives.
package io.realm;

public class DynamicRealm {
    private final RealmSchema mSchema;

    DynamicRealm(RealmSchema schema) {
        mSchema = schema;
    }

    /**
     * Only the schema is offered here; Realm's DynamicRealm also queries and writes objects.
     */
    public RealmSchema getSchema() {
        return mSchema;
    }
}
