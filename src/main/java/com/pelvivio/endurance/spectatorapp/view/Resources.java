/*
 * Looks up strings through the application context, by resource id or by key via ResourceUtils. A
 * key that yields a null or empty value is returned as its own text.
 */
package com.pelvivio.endurance.spectatorapp.view;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;

public class Resources {
    public static String getString(int resId) {
        return appContext().getString(resId);
    }

    public static String getStringByKey(String key) {
        String value = ResourceUtils.getString(appContext(), key);
        return !TextUtils.isEmpty(value) ? value : key;
    }

    private static Context appContext() {
        return EventApp.getApplication();
    }
}
