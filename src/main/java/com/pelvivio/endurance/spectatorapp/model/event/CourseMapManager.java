/*
 * Parses KML course files into stored location lists and manages per-course map filters and the
 * default course. saveCourseMapBounds(String, InputStream) turns each placemark into a list of
 * locations and feeds that one parse into two chains. One chain flattens every coordinate into a
 * bounds list; the other keeps only multi-point lines and joins them with null separators. Results
 * go to StorageUtils under the KML key and under that key with "-lines" appended, and each save
 * also sets a "<key>Boolean" flag that hasCourseMapData reads. The load methods read these lists
 * back, and syncCourseMapBounds repeats the parse for every configured course that has a KML
 * stream.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlLineString;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPlacemark;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.PlacemarkParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.RxKmLParser;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.utils.LocationUtils;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CourseMapManager {

    private static final String TAG = CourseMapManager.class.getSimpleName();

    private static final String KEY_DEFAULT_COURSE = "key_default_course";
    private static final String COURSE_MAP_FILTER = "course_map_filter";
    private static final String COURSE_MAP_LINES = "course_map_line";
    public static final double COURSE_MAP_BOUNDS_MARGIN = 0.01;
    public static final int MAP_PADDING = 50;

    /**
     * Does nothing for a null stream. Both the bounds chain and the lines chain are subscribed
     * before parser.parse() is called as the last step.
     */
    public static void saveCourseMapBounds(final String key, InputStream fileInputStream) {
        if (fileInputStream == null) {
            return;
        }

        final RxKmLParser parser = new RxKmLParser(fileInputStream);
        Observable<List<Location>> coordinates = parser.parseTagBy(new PlacemarkParser())
                .map(new Func1<KmlPlacemark, List<Location>>() {
                    @Override
                    public List<Location> call(KmlPlacemark kmlPlacemark) {
                        // Points become a one-element list, line strings their coordinate list,
                        // and any other placemark an empty list, so every placemark yields a list.
                        if (kmlPlacemark instanceof KmlPoint) {
                            return Collections.singletonList(((KmlPoint) kmlPlacemark).getCoordinate());
                        } else if (kmlPlacemark instanceof KmlLineString) {
                            return ((KmlLineString) kmlPlacemark).getCoordinates();
                        }
                        return new ArrayList<>();
                    }
                });

        // Every coordinate from every placemark, points included, flattened into one list; for
        // example, two lines of 3 and 2 points plus one point give 6 locations.
        Observable<List<Location>> courseMapBounds = mergeList(coordinates);
        // Lines are joined into one list, separated by null entries
        Observable<List<Location>> courseMapLines = coordinates.filter(new Func1<List<Location>, Boolean>() {
            @Override
            public Boolean call(List<Location> locations) {
                // Keeps only lists of two or more points, so single points and empty lists never
                // reach the separator step; the immutable one-element list made for a point is
                // therefore never given the extra null.
                return locations != null && locations.size() > 1;
            }
        })
                .doOnNext(new Action1<List<Location>>() {
                    @Override
                    public void call(List<Location> locations) {
                        if (!locations.isEmpty()) {
                            // Appends a null after each line, so lines [a1,a2,a3] and [b1,b2]
                            // flatten to a1,a2,a3,null,b1,b2,null.
                            locations.add(null);
                        }
                    }
                })
                .flatMapIterable(new Func1<List<Location>, Iterable<Location>>() {
                    @Override
                    public Iterable<Location> call(List<Location> locations) {
                        return locations;
                    }
                })
                .skipLast(1)
                .toList()
                .observeOn(AndroidSchedulers.mainThread());

        courseMapBounds.subscribe(new Observer<List<Location>>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "parse bounds complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "parse bounds error", e);
            }

            @Override
            public void onNext(List<Location> locations) {
                saveCourseMapBounds(key, locations);
            }
        });

        courseMapLines.subscribe(new Observer<List<Location>>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "parse lines complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "parse lines error", e);
            }

            @Override
            public void onNext(List<Location> locations) {
                // Stored under getLineKey(key), the KML key with "-lines" appended, separately
                // from the bounds.
                saveCourseMapLines(getLineKey(key), locations);
            }
        });

        parser.parse();
    }

    /**
     * Flattens every emitted list into one and emits it a single time, once the source completes.
     */
    private static <T> Observable<List<T>> mergeList(Observable<List<T>> observable) {
        return observable.flatMapIterable(new Func1<List<T>, Iterable<T>>() {
            @Override
            public Iterable<T> call(List<T> list) {
                return list;
            }
        }).toList();
    }

    /**
     * A missing file is only logged; nothing is stored and no exception reaches the caller.
     */
    public static void saveCourseMapBounds(String key, File courseMapFile) {
        try {
            saveCourseMapBounds(key, new FileInputStream(courseMapFile));
        } catch (FileNotFoundException e) {
            Log.d(TAG, "saveCourseMapBounds file error", e);
        }
    }

    public static void saveCourseMapBounds(String key, List<Location> locations) {
        StorageUtils.saveLocationList(EventApp.getApplication(), key, locations);
        // Marks the key as having data; hasCourseMapData checks this "<key>Boolean" flag rather
        // than the list itself.
        StorageUtils.saveBoolean(EventApp.getApplication(), key + "Boolean", true);
    }

    public static boolean hasCourseMapData(String key) {
        return StorageUtils.loadBoolean(EventApp.getApplication(), key + "Boolean");
    }

    public static List<Location> loadCourseMapBounds(String kmlKey) {
        List<Location> list = StorageUtils.loadLocationList(EventApp.getApplication(), kmlKey);
        // Never returns null: when nothing is stored, a new empty list is returned.
        return list == null ? new ArrayList<Location>() : list;
    }

    /**
     * Concatenates the stored bounds of every configured course, skipping null courses, courses
     * with no KML key and courses with nothing stored, so the result can span several courses or
     * be empty.
     */
    public static List<Location> loadCourseMapBounds() {
        List<Location> list = new ArrayList<>();
        List<ConfigEntity.CourseEntity> courses = ConfigurationManager.loadCourses();
        for (ConfigEntity.CourseEntity course : courses) {
            if (course == null) {
                continue;
            }

            String key = EventResourceManager.getKmlKey(course);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            List<Location> courseBounds = loadCourseMapBounds(key);
            if (courseBounds == null || courseBounds.isEmpty()) {
                continue;
            }
            list.addAll(courseBounds);
        }
        return list;
    }

    /**
     * Sets a "courseName" extra on each Location in place and returns them in a new list; the
     * blocking call finishes at once because the source is an in-memory list.
     */
    private static List<Location> wrapCourseName(List<Location> list, final String courseName) {
        return Observable.from(list).map(new Func1<Location, Location>() {
            @Override
            public Location call(Location location) {
                LocationUtils.putExtra(location, "courseName", courseName);
                return location;
            }
        }).toList().toBlocking().first();
    }

    /**
     * Returns an empty list when there is no stored own participant or no KML key for their
     * distance and sport; otherwise it returns the stored bounds, each tagged with the course
     * name.
     */
    public static List<Location> loadMyCourseMapBounds() {
        Participant myParticipant = ParticipantManager.loadMyParticipant();
        if (myParticipant == null) {
            return new ArrayList<>();
        }

        String kmlKey = EventResourceManager.getKmlKey(myParticipant.getDistance(), myParticipant.getSport());
        if (TextUtils.isEmpty(kmlKey)) {
            return new ArrayList<>();
        }

        String courseName = ConfigurationManager.loadCourseName(myParticipant.getDistance(), myParticipant.getSport());

        List<Location> list = loadCourseMapBounds(kmlKey);
        return wrapCourseName(list, courseName);
    }

    /**
     * Also sets a "<key>Boolean" flag, which here is keyed by the line key.
     */
    public static synchronized void saveCourseMapLines(String key, List<Location> lines) {
        StorageUtils.saveLocationList(EventApp.getApplication(), key, lines);
        StorageUtils.saveBoolean(EventApp.getApplication(), key + "Boolean", true);
    }

    private static synchronized void saveCourseMapLines(List<Location> lines) {
        StorageUtils.save(EventApp.getApplication(), COURSE_MAP_LINES, lines);
    }

    /**
     * Maps an empty or null key to an empty string instead of "-lines"; for example, "abc" becomes
     * "abc-lines".
     */
    public static String getLineKey(String key) {
        return TextUtils.isEmpty(key) ? "" : key + "-lines";
    }

    public static List<Location> loadCourseMapLines(String distance, String sport) {
        String key = EventResourceManager.getKmlKey(distance, sport);
        String lineKey = getLineKey(key);
        // Returns the stored list as it is; unlike loadCourseMapBounds(String), no empty list is
        // substituted when nothing is stored.
        return StorageUtils.loadLocationList(EventApp.getApplication(), lineKey);
    }

    public static Map<String, Boolean> getFilterMap() {
        Type type = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        // Reads the stored filter map as a HashMap from name to visibility; the callers below
        // treat a null result as having no filters.
        return StorageUtils.load(EventApp.getApplication(), COURSE_MAP_FILTER, type);
    }

    /**
     * Names are shown by default. An exact key wins; otherwise any key that is a case-insensitive
     * prefix of the name applies, and if several keys match, the one iterated last wins. Example:
     * with {"marathon": false}, "Marathon Full" has no exact entry but starts with "marathon", so
     * it is hidden.
     */
    public static boolean isShownFilter(String name) {
        Map<String, Boolean> filters = getFilterMap();
        boolean defaultShow = true;
        if (TextUtils.isEmpty(name) || filters == null || filters.isEmpty()) {
            return defaultShow;
        }

        Boolean filtered = filters.get(name);
        if (filtered == null) {
            for (String key : filters.keySet()) {
                if (name.toLowerCase().startsWith(key.toLowerCase())) {
                    filtered = filters.get(key);
                }
            }
        }
        return filtered == null ? defaultShow : filtered;
    }

    public static void setFilterVisible(String name, boolean visible) {
        Map<String, Boolean> filterMap = getFilterMap();
        if (filterMap == null) {
            // Starts a new map when none is stored; the whole map is then saved back, replacing
            // the previous one.
            filterMap = new ArrayMap<>();
        }

        filterMap.put(name, visible);
        StorageUtils.save(EventApp.getApplication(), COURSE_MAP_FILTER, filterMap);
    }

    /**
     * The default course is kept as a serialized object preference under KEY_DEFAULT_COURSE.
     */
    private static Preference<ConfigEntity.CourseEntity> getDefaultCoursePref() {
        return RxPreferenceUtils.getObject(KEY_DEFAULT_COURSE, ConfigEntity.CourseEntity.class);
    }

    public static ConfigEntity.CourseEntity getDefaultCourse() {
        return getDefaultCoursePref().get();
    }

    public static void saveDefaultCourse(ConfigEntity.CourseEntity course) {
        getDefaultCoursePref().set(course);
    }

    /**
     * For each non-null course that has a KML stream from ConfigurationManager, parses and stores
     * bounds and lines under the key built from its distance and sport; courses without a stream
     * are skipped.
     */
    public static void syncCourseMapBounds() {
        List<ConfigEntity.CourseEntity> courses = ConfigurationManager.loadCourses();
        for (ConfigEntity.CourseEntity course : courses) {
            if (course == null) {
                continue;
            }

            String distance = course.getDistance();
            String sport = course.getSport();
            InputStream kmlFile = ConfigurationManager.loadKml(distance, sport);
            if (kmlFile == null) {
                continue;
            }

            saveCourseMapBounds(EventResourceManager.getKmlKey(distance, sport), kmlFile);
        }
    }
}
