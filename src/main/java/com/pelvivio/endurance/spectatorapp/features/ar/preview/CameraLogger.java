package com.pelvivio.endurance.spectatorapp.features.ar.preview;

import arch.component.logger.MobileLog;

/**
 * Logger of the AR camera preview. Messages at or above the set level are written through
 * MobileLog; level 0 writes everything.
 */
public class CameraLogger {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_ERROR = 3;

    private static int sLogLevel = LEVEL_ERROR;

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    static void log(int level, String message) {
        // Higher numbers are more severe; with the default LEVEL_ERROR only error messages pass.
        // All of them go out at info level.
        if (level >= sLogLevel) {
            MobileLog.i(CameraView.class, message);
        }
    }
}
