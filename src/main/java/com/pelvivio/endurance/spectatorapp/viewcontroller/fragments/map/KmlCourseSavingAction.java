/*
 * Runs as a KML file action for one course and caches that course's map geometry through
 * CourseMapManager, skipping work already stored. The override saves bounds read from the KML file
 * on disk. onKmlFileBackgroundAction1 instead walks the parsed placemarks: LineString coordinates
 * become the course line, Point coordinates become bounds, and the line points also widen the
 * bounds. Static helpers turn LatLngInfo coordinates into Location objects.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import android.location.Location;
import android.location.LocationManager;

import arch.component.files.FileContext;
import arch.component.logger.MobileLog;
import arch.map.kml.KmlFile;
import arch.map.kml.KmlPlacemark;
import arch.map.kml.data.LineString;
import arch.map.kml.data.Point;
import arch.map.kml.info.LatLngInfo;
import arch.map.kml.pub.KmlContext;

import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventResourceManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.map.CourseKmlNames;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KmlCourseSavingAction implements KmlContext.KmlFileAction {
    private static final String TAG = KmlCourseSavingAction.class.getSimpleName();

    private final ConfigEntity.CourseEntity mCourse;

    /**
     * Instances are created only through getKmlBackgroundAction.
     */
    private KmlCourseSavingAction(ConfigEntity.CourseEntity course) {
        mCourse = course;
    }

    public static KmlContext.KmlFileAction getKmlBackgroundAction(ConfigEntity.CourseEntity course) {
        return new KmlCourseSavingAction(course);
    }

    @Override
    public void onKmlFileBackgroundAction(KmlFile kmlFile) {
        // The storage key comes from the course's distance and sport, and the lines key is derived
        // from it. Work is skipped only when both keys already have data; otherwise the bounds are
        // saved again.
        String kmlFileId = EventResourceManager.getKmlKey(mCourse.getDistance(), mCourse.getSport());
        String linesKey = CourseMapManager.getLineKey(kmlFileId);
        if (CourseMapManager.hasCourseMapData(kmlFileId)
                && CourseMapManager.hasCourseMapData(linesKey)) {
            MobileLog.d(KmlCourseSavingAction.class, "CourseMapData has storaged, skipped.");
            return;
        }

        String kmlPath = kmlFile.getKmlPath();
        String defaultKmlFileName = CourseKmlNames.getDefaultKmlFileName();

        try {
            // The file is resolved from the KML path plus the default file name. An IOException is
            // only logged, so the stored data stays as it was.
            CourseMapManager.saveCourseMapBounds(kmlFileId, FileContext.getFile(kmlPath, defaultKmlFileName));
        } catch (IOException e) {
            MobileLog.e(TAG, "IOException", e);
        }
    }

    public void onKmlFileBackgroundAction1(KmlFile kmlFile) {

        // Keys here come from CourseKmlNames, not EventResourceManager, so this path stores under
        // different keys than the override.
        String kmlFileId = CourseKmlNames.getKmlPath(mCourse);
        String linesKmlId = CourseKmlNames.getKmlLinesKey(kmlFileId);
        String boundsKmlId = CourseKmlNames.getKmlBoundsKey(kmlFileId);
        if (CourseMapManager.hasCourseMapData(linesKmlId)
                && CourseMapManager.hasCourseMapData(boundsKmlId)) {
            MobileLog.d(KmlCourseSavingAction.class, "CourseMapData has storaged, skipped.");
            return;
        }

        String[] groups = kmlFile.getPlacemarkGroups();
        if (groups != null && groups.length > 0) {
            Iterable<KmlPlacemark> placemarks;
            List<Location> lineLoc = new ArrayList<>();
            List<Location> boundsLoc = new ArrayList<>();

            // Group names are used as geometry types; any group other than LineString or Point is
            // ignored.
            for (String group : groups) {
                placemarks = kmlFile.getPlacemarks(group);
                if ("LineString".equals(group)) {
                    lineLoc.addAll(parseLineStrings(placemarks));
                } else if ("Point".equals(group)) {
                    boundsLoc.addAll(parsePoints(placemarks));
                }
            }

            if (!lineLoc.isEmpty()) {
                // Line points are added to the bounds so they cover the whole route even when the
                // KML has no Point placemarks. Lines are saved only when some were parsed, and
                // bounds whenever either list has data.
                boundsLoc.addAll(lineLoc);
                CourseMapManager.saveCourseMapLines(linesKmlId, lineLoc);
                MobileLog.d(KmlCourseSavingAction.class, "saveCourseMapLinesLocation "
                        + linesKmlId + " : " + lineLoc.size());
            }

            if (!boundsLoc.isEmpty()) {
                CourseMapManager.saveCourseMapBounds(boundsKmlId, boundsLoc);
                MobileLog.d(KmlCourseSavingAction.class, "saveCourseMapBoundsLocation "
                        + boundsKmlId + " : " + boundsLoc.size());
            }
        }
    }

    private List<Location> parseLineStrings(Iterable<KmlPlacemark> placemarks) {
        ArrayList<Location> locations = new ArrayList<>();
        for (KmlPlacemark placemark : placemarks) {
            if (placemark.hasGeometry()) {
                // The cast relies on the group name matching the geometry type. Placemarks without
                // geometry add nothing.
                LineString geo = (LineString) placemark.getGeometry();
                List<LatLngInfo> points = geo.getGeometryObject();
                locations.addAll(parse(points));
            }
        }
        return locations;
    }

    private List<Location> parsePoints(Iterable<KmlPlacemark> placemarks) {
        ArrayList<Location> locations = new ArrayList<>();
        for (KmlPlacemark placemark : placemarks) {
            if (placemark.hasGeometry()) {
                Point point = (Point) placemark.getGeometry();
                LatLngInfo info = point.getGeometryObject();
                locations.add(parse(info));
            }
        }
        return locations;
    }

    /**
     * A null or empty point list gives an empty result instead of failing.
     */
    private static List<Location> parse(List<LatLngInfo> points) {
        List<Location> locations = new ArrayList<>();
        if (points != null && !points.isEmpty()) {
            for (LatLngInfo point : points) {
                locations.add(parse(point));
            }
        }
        return locations;
    }

    private static Location parse(LatLngInfo point) {
        // The provider name only labels the Location; only latitude and longitude are set.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        return location;
    }
}
