/*
 * Builds the names and file paths used to store and find course KML map layers. A layer id joins a
 * fixed prefix with a course's sport and distance, and the bounds and lines keys are made from
 * that id by adding a suffix. The file path nests the config version, the current event id and the
 * hex-encoded sport and distance under a kml folder, so each course of each event and config
 * version gets its own directory.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.map;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;

import java.io.File;

public class CourseKmlNames {

    private static final String KML_LAYER_START_TAG = "kmllayer";
    private static final String KML_PATH_NAME = "kml";
    private static final String PATH_FORMAT = "%02x";
    private static final String KML_FILE_NAME = "main.kml";
    private static final String EXCEPTION_PATH = "path";


    /**
     * For sport "run" and distance "10k" this gives "kmllayer-run-10k"; isKmlLayer accepts any
     * name that starts with the same prefix.
     */
    public static String getKmlLayerId(ConfigEntity.CourseEntity courseEntity) {
        return KML_LAYER_START_TAG + "-" + courseEntity.getSport() + "-" + courseEntity.getDistance();
    }

    public static boolean isKmlLayer(String name) {
        return name.startsWith(KML_LAYER_START_TAG);
    }

    public static String getKmlBoundsKey(String layerId) {
        return layerId + "_bounds";
    }

    public static String getKmlLinesKey(String layerId) {
        return layerId + "_lines";
    }

    public static String getKmlPath(ConfigEntity.CourseEntity course) {
        return getKmlPath(course.getSport(), course.getDistance());
    }

    public static String getDefaultKmlFileName() {
        return KML_FILE_NAME;
    }

    /**
     * Reads the config version and the current event id on every call, so the path changes as soon
     * as either of them changes.
     */
    private static String getKmlPath(String sport, String distance) {
        String configVersion = ConfigurationManager.loadConfigVersion(EventApp.getApplication());
        StringBuilder pathBuilder = new StringBuilder();

        pathBuilder.append(KML_PATH_NAME).append(File.separator);

        pathBuilder.append(configVersion).append(File.separator);

        pathBuilder.append(MultiEventManager.getCurrentEventId()).append(File.separator);

        // Hex encoding leaves only the characters 0-9 and a-f, so a sport or distance cannot add
        // separators or other special characters to the folder names.
        pathBuilder.append(getPathString(sport)).append(File.separator);
        pathBuilder.append(getPathString(distance));

        return pathBuilder.toString();
    }

    public static String getPathString(String path) {
        // A null value maps to the fixed folder name held in EXCEPTION_PATH; an empty string gives
        // an empty name.
        if (null == path) {
            return EXCEPTION_PATH;
        }

        // Uses the platform default charset. Masking with 0xFF turns each signed byte into 0..255,
        // so every byte gives exactly two lowercase hex digits: "run" gives "72756e", and byte -1
        // gives "ff".
        byte[] pathByte = path.getBytes();

        StringBuilder s = new StringBuilder();

        for (byte b : pathByte) {
            s.append(String.format(PATH_FORMAT, (int) (0x00FF & b)));
        }
        return s.toString();
    }
}
