/*
 * Maps short resource names to per-event Android resource ids and derives local file names for
 * course KML maps. Lookups and KML names both depend on the event id stored in
 * ConfigurationManager, so their results change when the stored event changes. downloadKml walks a
 * fetched ConfigEntity and hands each usable KML URL to FileManager, which downloads on background
 * threads. Course maps are also copied to a name built by getKmlName, so they can be found later
 * by distance and sport.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ExtParamsEntity;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;

import java.util.List;

public class EventResourceManager {
    private static final String EVENT_PREFIX = "event_";
    private static final String KML_TEMPLATE = "%s_%s_sample_map.kml";

    /**
     * Example: with stored event id 42 and name "logo", the key is "event_42_logo", and that key
     * is what ResourceUtils resolves to a string or drawable id.
     */
    private static String getEventKey(String name) {
        return EVENT_PREFIX + ConfigurationManager.loadEventId() + "_" + name;
    }

    public static int getStringId(String name) {
        return ResourceUtils.getStringId(EventApp.getApplication(), getEventKey(name));
    }

    public static int getDrawableId(String name) {
        return ResourceUtils.getDrawableId(EventApp.getApplication(), getEventKey(name));
    }

    /**
     * A null config, null or empty lists, null entries and entries with an empty KML URL are
     * skipped without logging. The method returns as soon as the downloads are started, not when
     * they finish.
     */
    public static void downloadKml(ConfigEntity config) {
        if (config == null) {
            return;
        }
        List<ConfigEntity.ModulesEntity> modules = config.getModules();
        if (modules != null && !modules.isEmpty()) {
            for (ConfigEntity.ModulesEntity module : modules) {
                if (module == null) {
                    continue;
                }
                ExtParamsEntity params = module.getParams();
                if (params == null) {
                    continue;
                }
                String url = params.getKml();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // Module maps have no destination name, so they are kept only under the last path
                // segment of their URL.
                FileManager.downloadFileByUrl(url);
            }
        }
        List<ConfigEntity.CourseEntity> courses = config.getCourses();
        if (courses == null || courses.isEmpty()) {
            return;
        }
        for (ConfigEntity.CourseEntity course : courses) {
            if (course == null) {
                continue;
            }
            String url = course.getKml();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            String distance = course.getDistance();
            String sport = course.getSport();
            // Courses lacking a distance or a sport are not downloaded at all, unlike modules,
            // because the copy name is built from those two values.
            if (!TextUtils.isEmpty(distance) && !TextUtils.isEmpty(sport)) {
                FileManager.downloadFileByUrl(url, getKmlName(distance, sport));
            }
        }
    }

    public static String getKmlKey(ConfigEntity.CourseEntity course) {
        if (course == null) {
            return "";
        }
        String distance = course.getDistance();
        String sport = course.getSport();
        return getKmlKey(distance, sport);
    }

    public static String getKmlKey(String distance, String sport) {
        if (distance == null) {
            distance = "";
        }
        if (sport == null) {
            sport = "";
        }
        // The pattern "[/|\\s]" turns every slash, pipe and whitespace character into an
        // underscore. Example: distance "Half Marathon" and sport "Run/Walk" give "Half
        // Marathon_Run/Walk_sample_map.kml", which becomes
        // "half_marathon_run_walk_sample_map.kml"; null values act as empty strings, giving
        // "__sample_map.kml".
        return String.format(KML_TEMPLATE, distance, sport).replaceAll(
                "[/|\\s]", "_").toLowerCase();
    }

    public static String getKmlName(String distance, String sport) {
        String key = getKmlKey(distance, sport);
        return ResourceUtils.getEventResourceName(key);
    }
}
