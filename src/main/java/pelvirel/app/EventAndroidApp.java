package pelvirel.app;

import android.app.Application;

/**
 * Base Application of the event apps; keeps the running instance for code without a Context.
 */
public class EventAndroidApp extends Application {

    private static EventAndroidApp sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate and kept for the life of the process.
        sApplication = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static EventAndroidApp getApplication() {
        return sApplication;
    }
}
