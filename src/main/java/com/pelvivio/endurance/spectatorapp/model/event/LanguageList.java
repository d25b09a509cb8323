/*
 * Static accessors for the language string arrays kept in app resources: titles, codes, the local
 * and server mappings, and their defaults. Every getter delegates to getStringArray, so each one
 * returns an empty array when no usable context is given.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;
import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;

public class LanguageList {
    public static String[] getLanguageTitles(Context context) {
        return getStringArray(context, R.array.language_list_titles);
    }

    public static String[] getLanguageCodes(Context context) {
        return getStringArray(context, R.array.language_list_codes);
    }

    public static String[] getLanguageMappingLocal(Context context) {
        return getStringArray(context, R.array.language_mapping_local);
    }

    public static String[] getLanguageMappingServer(Context context) {
        return getStringArray(context, R.array.language_mapping_server);
    }

    public static String[] getDefaultLanguageCodes(Context context) {
        return getStringArray(context, R.array.default_language_codes);
    }

    public static String[] getDefaultLanguageMapping(Context context) {
        return getStringArray(context, R.array.default_language_mapping);
    }

    /**
     * Only a null context or null resources are guarded, and both give an array of length zero
     * rather than null. An unknown resource id still makes Resources.getStringArray throw
     * Resources.NotFoundException.
     */
    public static String[] getStringArray(Context context, int arrayRes) {
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                return resources.getStringArray(arrayRes);
            }
        }
        return new String[0];
    }
}
