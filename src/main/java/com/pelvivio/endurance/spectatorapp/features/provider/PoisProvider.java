/*
 * Loads the points of interest for the selected course and publishes them as a list through
 * notifyData. At construction the course list is read from the configuration and one course
 * becomes the default. Each resume clears the point list, the detail map and the unit flag, then
 * reads that course's KML. The KML comes either from a KMZ file fetched through KmlContext or from
 * ConfigurationManager by distance and sport. RxKml parses the stream, and its callbacks turn each
 * KML point into a Poi plus HotspotDetails keyed by the Poi uid. The full list is published when
 * parsing completes.
 */
package com.pelvivio.endurance.spectatorapp.features.provider;

import android.text.TextUtils;

import arch.component.files.FileContext;
import arch.component.logger.MobileLog;
import arch.map.kml.pub.KmlContext;

import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.ar.Poi;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetails;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map.KmlCourseSavingAction;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.map.CourseKmlNames;

import event.module.base.map.KmlAutoPointsRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoisProvider extends RxBinder.Provider<List<Poi>> {
    private static final String TAG = PoisProvider.class.getSimpleName();

    /**
     * Filled by the parse callbacks and handed to notifyData as this same instance; load clears it
     * rather than replacing it.
     */
    private ArrayList<Poi> mPoiList;

    private ConfigEntity.CourseEntity mDefaultCourse;
    private List<ConfigEntity.CourseEntity> mCourseList = new ArrayList<>();

    private CoursesProvider mCoursesProvider = new CoursesProvider();

    /**
     * The parse allowed to deliver points; load sets it to null so callbacks from any earlier
     * RxKml are ignored.
     */
    private RxKml mRxKmlChannel;
    /**
     * Maps a Poi uid to the details parsed from that point's KML description; filled and cleared
     * together with mPoiList.
     */
    private Map<String, HotspotDetails> mPointMap;
    private boolean mUseImperial;

    public PoisProvider() {
        super();
        // initCourse runs before mPointMap and mPoiList are assigned, which works because it only
        // touches course fields; mCourseList and mCoursesProvider already exist since field
        // initializers run before the constructor body.
        initCourse();

        mPointMap = new HashMap<>();
        mPoiList = new ArrayList<>();
        mUseImperial = false;
    }

    public CoursesProvider getCoursesProvider() {
        return mCoursesProvider;
    }

    /**
     * Each resume reloads the default course from scratch, so the data follows whichever course
     * was last selected.
     */
    @Override
    public void resume() {
        super.resume();
        load();
    }

    /**
     * Only the first course whose name equals courseName is used, and an unknown name changes
     * nothing. The course is stored and saved here, but its points are only read by load on the
     * next resume.
     */
    public void switchCourse(String courseName) {
        for (ConfigEntity.CourseEntity courseEntity : mCourseList) {
            if (courseEntity.getName().equals(courseName)) {
                clearData();

                switchCourse(courseEntity);
                break;
            }
        }
    }

    private void load() {
        mPoiList.clear();
        mPointMap.clear();
        mRxKmlChannel = null;
        mUseImperial = false;

        // With no course configured the method stops after clearing, so no data is notified.
        if (mDefaultCourse == null) {
            return;
        }

        final String distance = mDefaultCourse.getDistance();
        final String sport = mDefaultCourse.getSport();
        boolean needKmz = mDefaultCourse.isKmz();

        InputStream kmlInputStream;
        if (needKmz) {
            final String kmlLink = mDefaultCourse.getKml();
            final String kmlPath = CourseKmlNames.getKmlPath(mDefaultCourse);
            String kmlName = CourseKmlNames.getDefaultKmlFileName();

            // The file action and the auto-points registry are passed straight to
            // KmlContext.loadKmlFile; the registry is created only for courses with isKmlUpload,
            // otherwise null is passed.
            final KmlContext.KmlFileAction kmlFileAction = KmlCourseSavingAction.getKmlBackgroundAction(mDefaultCourse);

            KmlAutoPointsRegistry autoPointsFetcher = null;
            if (mDefaultCourse.isKmlUpload()) {
                autoPointsFetcher = new KmlAutoPointsRegistry();
            }

            KmlContext.loadKmlFile(kmlPath, kmlName, kmlLink, needKmz, kmlFileAction, (status, kmlFile) -> {
                // Status 0 means the KML file is available at kmlFile's path, which is opened and
                // parsed; any other status is only logged and the list stays empty.
                if (status == 0) {

                    String kmlFilePath = kmlFile.getKmlPath();
                    String kmlFileName = CourseKmlNames.getDefaultKmlFileName();

                    File newKml = null;
                    try {
                        newKml = FileContext.getFile(kmlFilePath, kmlFileName);
                        InputStream kmlStream = new FileInputStream(newKml);
                        loadKmlStream(kmlStream);
                    } catch (IOException e) {
                        MobileLog.e(PoisProvider.class, "IOException", e);
                    }
                } else {
                    MobileLog.e(PoisProvider.class, "Ar download kmz error: " + status);
                }
            }, autoPointsFetcher);

        } else {
            // A null stream from the configuration leaves the list empty and nothing is notified.
            kmlInputStream = ConfigurationManager.loadKml(distance, sport);

            final String courseName = mDefaultCourse.getName();
            MobileLog.d(PoisProvider.class, "load kmlInputStream " + courseName + " " + distance + " " + sport);
            if (kmlInputStream != null) {
                loadKmlStream(kmlInputStream);
            } else {
                mRxKmlChannel = null;
            }
        }
    }

    private void loadKmlStream(InputStream kmlStream) {
        // Points arrive later on the main thread; a parse started by an earlier load (the store's
        // first resume, then the course switch) is dropped so its points are not added twice.
        final RxKml[] channel = new RxKml[1];
        // The one-element array lets the anonymous callback compare against its own RxKml, which
        // only exists once the constructor returns.
        mRxKmlChannel = channel[0] = new RxKml(kmlStream, new RxKml.Callback() {
            @Override
            public void onKmlPoints(KmlIconStyle kmlIconStyle, Collection<KmlPoint> kmlPoints) {
                if (channel[0] != mRxKmlChannel) {
                    return;
                }
                final String kmlPointsStr = String.valueOf(kmlPoints);
                MobileLog.d(PoisProvider.class, "onKmlPoints " + kmlPointsStr);

                for (KmlPoint kmlPoint : kmlPoints) {
                    Poi poi = Poi.newInstance(kmlPoint.getId(),
                            kmlPoint.getName(),
                            kmlPoint.getStyleUrl(),
                            kmlPoint.getCoordinate(),
                            kmlIconStyle, kmlPoint.getDescription());

                    // A single distance marker whose name contains "mile" switches the whole
                    // course to imperial. The flag is reset to false on each load.
                    if (kmlPoint.isDistanceMarker()) {
                        setupDistanceUnit(kmlPoint.getName());
                    }

                    mPoiList.add(poi);
                    // Keyed by the Poi uid so getHotspotDetails can find the details from a Poi
                    // alone.
                    HotspotDetails hotspotDetails = HotspotDetailsBuilder.buildHotspotDetails(kmlPoint);
                    mPointMap.put(poi.getPoiUid(), hotspotDetails);
                }
            }

            @Override
            public void onPointsReady() {
                if (channel[0] != mRxKmlChannel) {
                    return;
                }
                final String courseName = mDefaultCourse.getName();
                final String poiStr = String.valueOf(mPoiList);
                MobileLog.d(PoisProvider.class, "onPointsReady: " + courseName + ", poi: " +  poiStr);
                notifyData(mPoiList);
            }
        });
        // parse is called after mRxKmlChannel is assigned so the callbacks' identity check matches
        // this channel.
        mRxKmlChannel.parse();
    }

    /**
     * Case-insensitive: "Mile 13" or "10 MILES" sets the flag; a null or empty name leaves it
     * unchanged, and no name sets it back to false.
     */
    private void setupDistanceUnit(String name) {
        if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("mile")) {
            mUseImperial = true;
        }
    }

    private void initCourse() {
        loadDefaultCourse();
        switchCourse(mDefaultCourse);
    }

    /**
     * A null course is ignored, so an empty course list never saves a default.
     */
    private void switchCourse(ConfigEntity.CourseEntity course) {
        if (course == null) {
            return;
        }
        mDefaultCourse = course;
        CourseMapManager.saveDefaultCourse(mDefaultCourse);
    }

    /**
     * With more than one course the saved default wins, falling back to the first entry; a single
     * course is used directly. An empty list returns early, leaving mDefaultCourse null and
     * setCoursesReady uncalled.
     */
    private void loadDefaultCourse() {
        mCourseList = ConfigurationManager.loadCourses();

        if (mCourseList.isEmpty()) {
            return;
        }

        if (mCourseList.size() > 1) {
            mDefaultCourse = CourseMapManager.getDefaultCourse();
            if (mDefaultCourse == null) {
                mDefaultCourse = mCourseList.get(0);
            }
        } else {
            mDefaultCourse = mCourseList.get(0);
        }

        mCoursesProvider.setCoursesReady();
    }

    /**
     * Returns null for a Poi whose uid was not delivered by the current course's parse.
     */
    public HotspotDetails getHotspotDetails(Poi poi) {
        return mPointMap.get(poi.getPoiUid());
    }

    public ConfigEntity.CourseEntity getDefaultCourse() {
        return mDefaultCourse;
    }

    public List<ConfigEntity.CourseEntity> getCourseList() {
        return mCourseList;
    }

    /**
     * Reflects only points delivered so far, since it is reset to false at the start of each load.
     */
    public boolean isUseImperial() {
        return mUseImperial;
    }

    /**
     * Turns a point's HTML-like description into HotspotDetails; a null point or empty description
     * yields an empty HotspotDetails.
     */
    private static class HotspotDetailsBuilder {
        static HotspotDetails buildHotspotDetails(KmlPoint kmlPoint) {
            if (kmlPoint == null) return new HotspotDetails();
            String kmlDescription = kmlPoint.getDescription();
            if (TextUtils.isEmpty(kmlDescription)) {
                return new HotspotDetails();
            }
            // Line breaks are removed because '.' in the patterns below does not match line
            // terminators, so a tag spanning lines would not be found;
            // "<es:details>Water\nstop</es:details>" gives "Waterstop". CRLF is stripped first,
            // then LF; a lone CR stays.
            kmlDescription = kmlDescription.replaceAll("\\r\\n", "");
            kmlDescription = kmlDescription.replaceAll("\\n", "");
            String thumbnail = parseDetailsThumbnail(kmlDescription);
            String description = parseDetailsDescription(kmlDescription);
            return new HotspotDetails(kmlPoint.getId(),
                                      kmlPoint.getName(),
                                      thumbnail,
                                      description,
                                      kmlPoint.getCoordinate(),
                                      kmlPoint.isStartPoint(),
                                      kmlPoint.isEndPoint());
        }

        /**
         * Returns the trimmed src of the first img inside the first es:thumbnail element, or ""
         * when there is none.
         */
        private static String parseDetailsThumbnail(String detailsStr) {
            Pattern res = Pattern.compile("<es:thumbnail>.*?<img src=\"(.*?)\".*?>.*?</es:thumbnail>");
            Matcher m = res.matcher(detailsStr);
            if (m.find()) {
                return m.group(1).trim();
            } else {
                return "";
            }
        }

        /**
         * Returns the trimmed text of the first es:details element, stopping at the first closing
         * tag because the group is non-greedy, or "" when absent.
         */
        private static String parseDetailsDescription(String detailsStr) {
            Pattern res = Pattern.compile("<es:details>(.*?)</es:details>");
            Matcher m = res.matcher(detailsStr);
            if (m.find()) {
                return m.group(1).trim();
            } else {
                return "";
            }
        }
    }
}
