/*
 * Static holder for the Application; getApplication returns null until initApplication has been
 * called.
 */
package event.module.base.map;

import android.app.Application;
import android.content.Context;

public class MapApplication {

    private static Application sApplication;

    public static void initApplication(Application app) {
        sApplication = app;
    }

    public static Context getApplication() {
        return sApplication;
    }
}
