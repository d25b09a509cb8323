/*
 * Holds process-wide static state for the tracking module. init stores the context and run
 * activity class for the two getters, then sets Realm's default configuration. Both getters return
 * null until init has run.
 */
package arch.tracking;

import android.content.Context;

import arch.tracking.core.data.Migration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class TrackingCore {
    private static Context sContext;
    private static Class sRunActivityClass;
    private static final String REALM_CONFIG_NAME = "tracking_core.realm";
    private static final long REALM_CONFIG_VERSION = 20201111001L;

    public static void init(Context context, Class runActivity) {
        sContext = context;
        sRunActivityClass = runActivity;
        initRealm(context);
    }

    private static void initRealm(Context context) {
        // Realm.init must run before a configuration is built and set as the default.
        Realm.init(context);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name(REALM_CONFIG_NAME)
                .schemaVersion(REALM_CONFIG_VERSION)
                .deleteRealmIfMigrationNeeded()
                .migration(new Migration())
                .build());
    }

    public static Context getContext() {
        return sContext;
    }

    public static Class getRunActivityClass() {
        return sRunActivityClass;
    }
}
