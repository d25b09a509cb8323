/*
 * Builds the course map's menu groups and says which map items are hidden. A normal course gets
 * group 0 with landmark toggles and a my-location toggle, and group 1 with "go to" jump entries. A
 * course with a KML upload gets only one "all landmarks" toggle. An offline map adds one more
 * group. Each toggle's checked state is read from CourseMapManager.isShownFilter, using
 * course-scoped ids built by getFilterId. getInvisibleFilter later turns the unchecked rows of
 * group 0 into a placemark filter. getGroupSize must agree with the group indexes the constructor
 * fills.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import android.content.Context;
import android.text.TextUtils;

import arch.map.kml.data.Filter;
import arch.maps.utils.ui.menu.MenuData;
import arch.maps.utils.ui.menu.MenuDataSource;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ExtParamsEntity;

import java.util.ArrayList;
import java.util.List;

public class CourseMenuDs extends MenuDataSource {
    public static final String KEY_MY_LOCATION = "key_my_location";
    /**
     * The first %s is the course id and the second is the landmark name; for course 7 and "Water"
     * the key is "key_course_map_filter_7_Water".
     */
    private static final String KEY_FILTER_ID_TEMPLATE = "key_course_map_filter_%s_%s";

    private ConfigEntity.CourseEntity mCurrentCourse;
    private boolean mHasOfflineMap;

    public CourseMenuDs(Context context, ConfigEntity.CourseEntity currentCourse, boolean hasOfflineMap) {
        mCurrentCourse = currentCourse;
        mHasOfflineMap = hasOfflineMap;

        // getGroupSize, overridden below, reads mCurrentCourse and mHasOfflineMap, so both are
        // assigned before this call.
        updateGroupSize();

        // A KML course gets one row whose style prefix is the localized label itself, which
        // getInvisibleFilter recognises and skips. The early return also skips the offline group,
        // which matches getGroupSize returning 1 for such courses.
        if (mCurrentCourse != null && mCurrentCourse.isKmlUpload()) {
            ArrayList<MenuData> kmlLandmarks = new ArrayList<>();
            String allLandmarks = context.getString(R.string.course_map_all_landmarks);
            PlacemarkItem item = new PlacemarkItem(allLandmarks, allLandmarks);
            String filterId = allLandmarks;
            kmlLandmarks.add(MenuData.create(item, allLandmarks, 0, CourseMapManager.isShownFilter(getFilterId(filterId))));
            setGroupItems(0, kmlLandmarks);
            return;
        }

        if (mCurrentCourse != null) {
            List<ExtParamsEntity.LandmarkerEntity> landmarks = mCurrentCourse.getLandmarkers();
            List<ExtParamsEntity.GotoEntity> gotoes = mCurrentCourse.getGotoX();

            // landmarks
            ArrayList<MenuData> groupItems = new ArrayList<>();

            // Each row's check state is keyed by the landmark name, while its style id prefix is
            // what getInvisibleFilter matches against styleUrl.
            for (ExtParamsEntity.LandmarkerEntity landmark : landmarks) {
                PlacemarkItem item = new PlacemarkItem(landmark.getName(), landmark.getStyleIdPrefix());
                String filterId = landmark.getName();
                MenuData menuData = MenuData.create(item, landmark.getName(), landmark.getIcon(), CourseMapManager.isShownFilter(getFilterId(filterId)));
                groupItems.add(menuData);
            }

            // My location
            String locName = context.getString(R.string.course_map_my_location);
            // The my-location state uses the fixed KEY_MY_LOCATION key, not a course-scoped id, so
            // it is shared across courses.
            groupItems.add(MenuData.create(new PlacemarkItem(locName, locName), locName, 0, isLocationEnabled()));
            setGroupItems(0, groupItems);

            // goto landmarks
            groupItems = new ArrayList<>();
            // Group 1 starts with a divider that separates it from the landmark toggles above.
            groupItems.add(MenuData.createDivider());
            String gotoFormat = context.getString(R.string.course_map_go_to);
            int iconRes;
            for (ExtParamsEntity.GotoEntity goToEntity : gotoes) {
                String icon = goToEntity.getIcon();
                GotoItem item = new GotoItem(goToEntity.getName(), goToEntity.getPlacemarkId());
                // When no icon string is given, the icon falls back to a name-based pin; 0 means
                // neither start nor finish matched.
                if (TextUtils.isEmpty(icon)) {
                    iconRes = getIconRes(goToEntity.getName());
                    groupItems.add(MenuData.create(item, gotoFormat + " " + goToEntity.getName(), iconRes));
                } else {
                    groupItems.add(MenuData.create(item, gotoFormat + " " + goToEntity.getName(), icon));
                }
            }
            setGroupItems(1, groupItems);
        }

        if (mHasOfflineMap) {
            ArrayList<MenuData> offlineMenuItems = new ArrayList<>();
            if (mCurrentCourse != null) {
                offlineMenuItems.add(MenuData.createDivider());
            }
            String viewOfflineMap = context.getString(R.string.course_map_view_offline_map);
            offlineMenuItems.add(MenuData.create(new GotoItem(viewOfflineMap, viewOfflineMap), viewOfflineMap, R.drawable.offline_map));
            // The offline entry goes after the two course groups (index 2), or is the only group
            // (index 0) when there is no course. The divider is added only when groups come before
            // it.
            setGroupItems(mCurrentCourse != null ? 2 : 0, offlineMenuItems);
        }
    }

    /**
     * The match is a case-insensitive substring test, and "start" is checked first, so
     * "Start/Finish Line" gets the start pin.
     */
    private static int getIconRes(String name) {
        if (name.toLowerCase().contains("start")) {
            return R.drawable.start_pin;
        } else if (name.toLowerCase().contains("finish")) {
            return R.drawable.finish_pin;
        }
        return 0;
    }

    /**
     * Returns an AND filter of "geometry = Point" plus one styleUrl entry for each unchecked
     * placemark row in group 0, or null when nothing is hidden. Callers must handle the null case.
     */
    public Filter getInvisibleFilter() {
        List<MenuData> landmarks = getGroupItems(getGroupId(0));
        boolean has = false;
        Filter filter = Filter.createAndFilter().add("geometry", "Point");
        String kmlLandmarkId = EventApp.getApplication().getString(R.string.course_map_all_landmarks);
        if (landmarks != null) {
            for (MenuData landmark : landmarks) {
                if (landmark.isDataInstanceOfClass(PlacemarkItem.class)) {
                    PlacemarkItem item = (PlacemarkItem) landmark.getData();
                    // The KML "all landmarks" row is excluded because its style prefix is a UI
                    // label, not a real style id.
                    if (!landmark.isCheck() && !kmlLandmarkId.equals(item.getStyleIdPrefix())) {
                        filter.add("styleUrl", item.getStyleIdPrefix(), 2);
                        has = true;
                    }
                }
            }
        }
        return has ? filter : null;
    }

    public boolean isLocationEnabled() {
        return CourseMapManager.isShownFilter(KEY_MY_LOCATION);
    }

    public boolean isKmlAllLandmarksEnabled() {
        String kmlLandmarkId = EventApp.getApplication().getString(R.string.course_map_all_landmarks);
        return CourseMapManager.isShownFilter(getFilterId(kmlLandmarkId));
    }

    /**
     * Examples: a normal course with an offline map gives 3, no course with an offline map gives
     * 1, and no course and no offline map gives 0. A KML course gives 1 whatever the offline flag
     * is.
     */
    @Override
    public int getGroupSize() {
        int groupSize = 0;
        if (mCurrentCourse != null) {
            if (mCurrentCourse.isKmlUpload()) {
                // KML courses only show the landmarks group
                return 1;
            }
            groupSize = 2;
        }
        if (mHasOfflineMap) {
            groupSize += 1;
        }
        return groupSize;
    }

    /**
     * A null name becomes "", and no course gives an empty id, so both cases still produce a
     * well-formed key such as "key_course_map_filter__Water".
     */
    public String getFilterId(String landmarkName) {
        if (landmarkName == null) {
            landmarkName = "";
        }
        return String.format(KEY_FILTER_ID_TEMPLATE, getCurrentCourseId(), landmarkName);
    }

    private String getCurrentCourseId() {
        return mCurrentCourse == null ? "" : String.valueOf(mCurrentCourse.getId());
    }

    /**
     * Payload of a toggle row. styleIdPrefix is the value compared against placemark styleUrl when
     * building the hide filter.
     */
    public static class PlacemarkItem {
        private String name;
        private String styleIdPrefix;

        public PlacemarkItem(String name, String styleIdPrefix) {
            this.name = name;
            this.styleIdPrefix = styleIdPrefix;
        }

        public String getName() {
            return name;
        }

        public String getStyleIdPrefix() {
            return styleIdPrefix;
        }
    }

    /**
     * Payload of a jump entry. The offline map entry reuses its label as placemarkId.
     */
    public static class GotoItem {
        private String name;
        private String placemarkId;

        public GotoItem(String name, String placemarkId) {
            this.name = name;
            this.placemarkId = placemarkId;
        }

        public String getPlacemarkId() {
            return placemarkId;
        }

        public String getName() {
            return name;
        }
    }
}
