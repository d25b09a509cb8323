/*
 * Upgrades the stored Realm schema when an older database is opened. Only a database at exactly
 * the first listed version gets the participantId string field added to WorkoutRun.
 */
package arch.tracking.core.data;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {
    private static final long REALM_CONFIG_VERSION_1 = 20200429001L;
    private static final long REALM_CONFIG_VERSION_CURRENT = 20201111001L;

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == REALM_CONFIG_VERSION_1) {
            schema.get("WorkoutRun")
                    .addField("participantId", String.class);
        }
    }
}
