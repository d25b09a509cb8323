/*
 * Sets the window's status bar colour, doing nothing below Lollipop, where the call is missing, or
 * when the window is null.
 */
package com.pelvivio.endurance.spectatorapp.view;

import android.os.Build;
import android.view.Window;

public class StatusBarExtension {
    public static void setColor(Window window, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (window == null) {
            return;
        }

        window.setStatusBarColor(color);
    }
}
