/*
 * Shows a course map: the selected course's KML layer is loaded into the base class's
 * mKmlMapFragment, an options submenu built from the course lets the user jump to placemarks,
 * toggle placemark groups or open an offline map, and participant tracks are filtered to the
 * selected course. onCreate builds the course support helper and menu data source,
 * onInitCreateView wires the hotspot details panel and its animations, and onKmlMapFragmentStarted
 * or onCourseChange (re)load the layer. The details panel shares mSelectedMarker, mIsUpdateDetails
 * and the container's layout height between click handlers and animation listeners. Subclasses
 * supply camera scrolling through moveMapCameraScroll and pass marker keys of type MK.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import arch.component.logger.MobileLog;
import arch.map.kml.data.Filter;
import arch.maps.utils.kml.KmlLayer;
import arch.maps.utils.ui.menu.MapMenuFactory;
import arch.maps.utils.ui.menu.MenuData;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.FlurryManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetails;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetailsBuilder;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.utils.DensityUtils;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.OfflineMapActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.map.CourseKmlNames;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.map.CourseMapFragmentSupports;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.CourseMapDetailsView;

import event.module.base.map.TrackRenderer;
import event.module.map.TrackLayer;

import java.util.Map;

public abstract class AbsCourseMapFragment<MP, MK> extends AbsPeopleDoubleTrackFragment<MP>
        implements CourseMapFragmentSupports.CourseChangedListener, MapMenuFactory.MenuDelegate {

    /**
     * DETAILS_MAX_HEIGHT is in dp and is converted to pixels in initDetails; the two speeds are
     * animation durations in milliseconds.
     */
    private static final int DETAILS_MAX_HEIGHT = 450;
    private static final int EXPAND_COLLAPSE_SPEED = 600;
    private static final int SHOW_HIDE_SPEED = 500;

    private CourseMapFragmentSupports mCourseMapSupports;
    private CourseMenuDs mMenuDataSource;
    private MapMenuFactory mMenuFactory;
    /**
     * Key of the course whose items are currently in the submenu; updateCourseMenu rebuilds the
     * menu only when the key changes, so setting it to null forces the next rebuild.
     */
    private String mCurrentCourseMenuId;
    /**
     * Options submenu; it is null until onCreateOptionsMenu runs and again after onDestroy, and
     * updateCourseMenu does nothing while it is null.
     */
    private Menu mMenuOptions;

    private View mDetailsContainer;
    private View mDetailsButtons;
    private CourseMapDetailsView mDetailsView;
    private RelativeLayout.LayoutParams mDetailsLayout;
    /**
     * Collapsed height taken from the container's layout params; the click listener treats any
     * other height as the expanded state.
     */
    private int mDetailsOriginHeight;
    private View.OnClickListener mDetailsClickListener;
    private TranslateAnimation mShowAnim;
    private TranslateAnimation mHideAnim;
    /**
     * Set when another hotspot is picked while the panel is visible; the hide animation's end then
     * re-shows the panel with mSelectedMarker's details.
     */
    private boolean mIsUpdateDetails;
    private MK mSelectedMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The support helper must exist before getSelectCourse is called on the next line.
        mCourseMapSupports = new CourseMapFragmentSupports(this);

        ConfigEntity.CourseEntity course = mCourseMapSupports.getSelectCourse();
        mMenuDataSource = new CourseMenuDs(getContext(), course, hasOfflineMap());
        mMenuFactory = new MapMenuFactory(this, this, mMenuDataSource);
        // Null so that the first updateCourseMenu call with a submenu present always builds the
        // items.
        mCurrentCourseMenuId = null;

        // Favorite sync runs only for the TPS data engine; the result is only logged by
        // LogSubscriber.
        if (ConfigurationManager.isUseTpsDataEngine()) {
            syncFavoriteParticipants();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so that a later updateCourseMenu call finds no submenu and returns without
        // touching the menu.
        mMenuOptions = null;

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuRes(), menu);

        MenuItem optionsItem = menu.findItem(R.id.options);
        optionsItem.setIcon(IconUtils.buildMenuIcon(getContext(),
                ActivityCloudIcons.ac_icon_menu_android));

        mMenuOptions = optionsItem.getSubMenu();
        // The submenu was just inflated and is empty, so the id is reset to make initCourseMenu
        // add the course items even if the course has not changed.
        mCurrentCourseMenuId = null;
        initCourseMenu();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, whether or not the factory acted on
        // it.
        if (mMenuFactory != null) {
            mMenuFactory.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onMenuItemSelected(MenuData data) {
        if (data.isDataInstanceOfClass(CourseMenuDs.GotoItem.class)) {
            // Move to marker
            CourseMenuDs.GotoItem gotoItem = (CourseMenuDs.GotoItem) data.getData();

            // The offline map entry is recognised only by its display name matching the string
            // resource; any other goto item moves the camera to its placemark.
            if (getString(R.string.course_map_view_offline_map).equals(gotoItem.getName())) {
                openOfflineMap();
            } else {
                onMenuItemGotoPoint(gotoItem.getPlacemarkId());
            }

        } else if (data.isDataInstanceOfClass(CourseMenuDs.PlacemarkItem.class)) {
            // Toggle placemark visible
            CourseMenuDs.PlacemarkItem placemarkItem = (CourseMenuDs.PlacemarkItem) data.getData();
            // The my-location entry is recognised by its style prefix equal to the string resource
            // and its state is stored under KEY_MY_LOCATION; other entries store their state under
            // the filter id looked up from the item name.
            if (getString(R.string.course_map_my_location)
                    .equals(placemarkItem.getStyleIdPrefix())) {
                // As for my location
                filterMyLocation(data.isCheck());
                CourseMapManager.setFilterVisible(CourseMenuDs.KEY_MY_LOCATION,
                        data.isCheck());
            } else {
                String itemName = data.getItemName();
                String filterId = mMenuDataSource.getFilterId(itemName);

                onMenuItemFilterVisible(placemarkItem.getStyleIdPrefix(), data.isCheck());
                CourseMapManager.setFilterVisible(filterId, data.isCheck());
            }
        }
    }

    private void openOfflineMap() {
        String uri = getOfflineMapUri();
        // Nothing happens when the module has no offline map URI; otherwise the URI is passed
        // under the "OfflineMapUri" extra and an analytics event is logged.
        if (!TextUtils.isEmpty(uri)) {
            Intent intent = new Intent(getContext(), OfflineMapActivity.class);
            intent.putExtra("OfflineMapUri", uri);
            startActivity(intent);

            FlurryManager.logFlurryEvent("View Offline Map");
        }
    }

    private void initCourseMenu() {
        ConfigEntity.CourseEntity course = mCourseMapSupports.getSelectCourse();
        updateCourseMenu(course);
    }

    private void updateCourseMenu(ConfigEntity.CourseEntity course) {
        // The menu key is the course's KML path, or "courseMenu" when there is no course;
        // switching from one course to another with a different path rebuilds the menu, while a
        // second call with the same course is a no-op.
        String courseId = course != null ? CourseKmlNames.getKmlPath(course) : "courseMenu";

        if (mMenuOptions != null && !courseId.equals(mCurrentCourseMenuId)) {
            mCurrentCourseMenuId = courseId;

            // Each rebuild replaces the data source, so later lookups such as getFilterId and
            // getInvisibleFilter use the newest course.
            mMenuDataSource = new CourseMenuDs(getContext(), course, hasOfflineMap());
            mMenuFactory.setMenuDataSource(mMenuDataSource);
            mMenuFactory.addMenuItem(mMenuOptions);
        }
    }

    protected abstract void moveMapCameraScroll(float dx, float dy, int speed);

    protected void onMenuItemGotoPoint(String placemarkId) {
        KmlLayer kmlLayer = getKmlLayer();
        if (kmlLayer != null) {
            // Only Point placemarks whose id equals placemarkId match, and nothing happens while
            // the course layer is not loaded.
            kmlLayer.moveToPlacemarkByFilter(Filter.createAndFilter()
                    .add("geometry", "Point")
                    .add("id", placemarkId));
        }
    }

    protected void onMenuItemFilterVisible(String styleIdPrefix, boolean isVisible) {
        KmlLayer kmlLayer = getKmlLayer();
        if (kmlLayer != null) {
            // The all-landmarks entry toggles every Point placemark; any other entry restricts the
            // change to placemarks whose styleUrl is matched against the prefix.
            if (getString(R.string.course_map_all_landmarks).equals(styleIdPrefix)) {
                kmlLayer.setVisibleByFilter(Filter.createAndFilter()
                        .add("geometry", "Point"), isVisible);

            } else {
                kmlLayer.setVisibleByFilter(Filter.createAndFilter()
                        .add("geometry", "Point")
                        .add("styleUrl", styleIdPrefix, 2), isVisible);
            }
        }
    }

    protected KmlLayer getKmlLayer() {
        // Returns null until the map fragment exists or when no course is selected; the layer is
        // looked up by the course's layer id.
        if (mKmlMapFragment == null) {
            return null;
        }

        KmlLayer kmlLayer = null;
        ConfigEntity.CourseEntity course = mCourseMapSupports.getSelectCourse();
        if (course != null) {
            String id = CourseKmlNames.getKmlLayerId(course);
            kmlLayer = (KmlLayer) mKmlMapFragment.getLayer(id);
        }

        return kmlLayer;
    }

    private void syncFavoriteParticipants() {
        ParticipantManager.syncFavoriteParticipants()
                .subscribe(new LogSubscriber("Sync favor participants"));
    }

    @Override
    protected void onInitCreateView(View rootView) {
        mCourseMapSupports.onCreateView(rootView);
        initAnimation();
        initDetails(rootView);
    }

    @Override
    public void onCourseChange(final ConfigEntity.CourseEntity course) {
        // Any open details panel is dismissed on every course change, including a null course.
        hideDetails();
        if (course != null) {
            updateCourseMenu(course);
        }

        if (mKmlMapFragment == null || course == null) {
            return;
        }

        // The invisible filter comes from the data source rebuilt just above, so it reflects the
        // new course's hidden placemark groups.
        Filter invisibleFilter = mMenuDataSource.getInvisibleFilter();
        boolean value = mMenuDataSource.isLocationEnabled();

        if (value) {
            filterMyLocation(value);
        }

        // For an uploaded course KML with no stored filter and all-landmarks off, every Point
        // placemark starts hidden.
        if (course.isKmlUpload() && !mMenuDataSource.isKmlAllLandmarksEnabled()
                && invisibleFilter == null) {
            // Filter all pins in layer if it's uploaded current course
            invisibleFilter = Filter.createAndFilter().add("geometry", "Point");
        }

        String layerId = CourseKmlNames.getKmlLayerId(course);
        KmlLayer kmlLayer = (KmlLayer) mKmlMapFragment.getLayer(layerId);

        // On first use the layer is created from the course's KML URL, local path, default file
        // name and kmz and upload flags, and other layers are hidden so only this course shows; an
        // existing layer is switched to and its invisible filter reapplied.
        if (kmlLayer == null) {
            String kmlUrl = course.getKml();
            MobileLog.d(AbsCourseMapFragment.class, "Using kmlUrl: " + kmlUrl);
            String kmlPath = CourseKmlNames.getKmlPath(course);
            MobileLog.d(AbsCourseMapFragment.class, "Using kmlPath: " + kmlPath);
            boolean kmz = course.isKmz();
            boolean kmlUpload = course.isKmlUpload();
            String kmlFileName = CourseKmlNames.getDefaultKmlFileName();
            mKmlMapFragment.addKmlLayer(layerId, kmlUrl, kmlPath, kmlFileName,
                    kmz, kmlUpload, null, invisibleFilter,
                    KmlCourseSavingAction.getKmlBackgroundAction(course));
            mKmlMapFragment.hideOtherLayers(layerId);
        } else {
            mKmlMapFragment.switchLayer(layerId);
            kmlLayer.setInvisibleFilter(invisibleFilter);
            if (invisibleFilter != null) {
                kmlLayer.setVisibleByFilter(invisibleFilter, false);
            }
        }

        // The course key is distance followed by sport, for example "10K" and "Run" give "10KRun";
        // a participant track is visible only when its own distance plus sport gives the same
        // string.
        String courseFilter = course.getDistance() + course.getSport();
        onCourseParticipants(courseFilter);
    }

    private void onCourseParticipants(final String courseFilter) {
        TrackLayer trackLayer = getParticipantTrackLayer();

        // Nothing is filtered when the key is empty or no track layer exists; the participant map
        // is taken once, so ids not in it at this moment stay hidden.
        if (!TextUtils.isEmpty(courseFilter) && trackLayer != null) {
            final Map<String, Participant> participantMap =
                    ParticipantManager.getLocalParticipantMap();

            trackLayer.setTrackFilter(new TrackRenderer.TrackFilter() {
                @Override
                public boolean isVisible(String s) {
                    Participant participant = participantMap.get(s);
                    if (participant == null) {
                        return false;
                    }

                    String key = participant.getDistance() + participant.getSport();
                    return courseFilter.equals(key);
                }
            });
        }
    }

    @Override
    protected void onKmlMapFragmentStarted() {
        // Without a selected course nothing is loaded. onCourseChange runs before addTrackLayers,
        // when the track layer may not exist yet, so the participant filter is applied again
        // afterwards.
        ConfigEntity.CourseEntity selectCourse = mCourseMapSupports.getSelectCourse();
        if (selectCourse == null) {
            return;
        }

        updateCourseMenu(selectCourse);
        onCourseChange(selectCourse);
        addTrackLayers();

        String courseFilter = selectCourse.getDistance() + selectCourse.getSport();
        onCourseParticipants(courseFilter);
    }

    private boolean hasOfflineMap() {
        return !TextUtils.isEmpty(getOfflineMapUri());
    }

    private String getOfflineMapUri() {
        // The module's JSON config is read from the "module" argument with Gson; a missing module
        // or params yields null, which hasOfflineMap treats as no offline map.
        Bundle arguments = getArguments();
        String moduleConfig = arguments.getString("module");
        ConfigEntity.ModulesEntity module = StorageUtils.getDefaultGson().fromJson(moduleConfig,
                ConfigEntity.ModulesEntity.class);
        if (module != null && module.getParams() != null) {
            return module.getParams().getOfflineMap();
        }

        return null;
    }

    private void initAnimation() {
        // Show animation
        mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // Show slides the container up from one own height below its place; hide slides it down by
        // one own height with an accelerating curve.
        mShowAnim.setDuration(SHOW_HIDE_SPEED);
        mShowAnim.setInterpolator(new DecelerateInterpolator());

        // Hide animation
        mHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHideAnim.setDuration(SHOW_HIDE_SPEED);
        mHideAnim.setInterpolator(new AccelerateInterpolator());
        mHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At hide end the buttons are hidden and the height is reset to the collapsed
                // value so the next show starts collapsed.
                if (mDetailsButtons != null) {
                    mDetailsButtons.setVisibility(View.GONE);
                }

                if (mDetailsLayout != null && mDetailsOriginHeight != 0) {
                    mDetailsLayout.height = mDetailsOriginHeight;
                    mDetailsContainer.setLayoutParams(mDetailsLayout);
                }

                // This is how switching hotspots animates the old panel out and then the new one
                // in; the flag is cleared in every case.
                if (mIsUpdateDetails && mSelectedMarker != null) {
                    showDetailsInfo(getHotspotDetails(mSelectedMarker));
                    showDetails();
                }
                mIsUpdateDetails = false;
            }
        });
    }

    private void initDetails(View rootView) {
        mDetailsView = (CourseMapDetailsView) rootView.findViewById(R.id.course_map_details);
        mDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetails(v);
            }
        });

        mDetailsContainer = rootView.findViewById(R.id.details_container);
        mDetailsButtons = rootView.findViewById(R.id.details_button_container);
        mDetailsLayout = (RelativeLayout.LayoutParams) mDetailsContainer.getLayoutParams();
        mDetailsOriginHeight = mDetailsLayout.height;

        // For example with density 2 and a collapsed height of 300px, maxHeight is 900px, maxFromY
        // is 1 - 300/900 ≈ 0.667 and mapMoveOffset is (900 - 300) * 0.6 = 360.
        final float maxHeight = DensityUtils.dip2px(getContext(), DETAILS_MAX_HEIGHT);
        // Translating an expanded view by maxFromY of its own height moves it down by exactly the
        // height difference, 600px in the example, so its top lines up with the collapsed top.
        final float maxFromY = 1.0f - mDetailsOriginHeight / maxHeight;
        final TranslateAnimation collapseAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, maxFromY);
        collapseAnim.setDuration(EXPAND_COLLAPSE_SPEED);
        collapseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        collapseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDetailsContainer.clearAnimation();
                // The collapsed height was stored in the params before the animation but is only
                // applied here, so the view keeps its full height while it slides.
                mDetailsContainer.setLayoutParams(mDetailsLayout);
                mDetailsButtons.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final TranslateAnimation expandAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, maxFromY, Animation.RELATIVE_TO_SELF, 0.0f);
        expandAnim.setDuration(EXPAND_COLLAPSE_SPEED);
        expandAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // The map is scrolled by 60 percent of the height change so the map content shifts along
        // with the panel's top edge.
        final float mapMoveOffset = (maxHeight - mDetailsOriginHeight) * 0.6f;
        mDetailsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetailsLayout.height != mDetailsOriginHeight) {
                    // Collapse
                    mDetailsLayout.height = mDetailsOriginHeight;
                    mDetailsContainer.clearAnimation();

                    mDetailsContainer.startAnimation(collapseAnim);
                    // Collapse scrolls by the negative offset and expand by the positive offset;
                    // subclasses decide what direction each sign means on their map.
                    moveMapCameraScroll(0.0f, -mapMoveOffset, EXPAND_COLLAPSE_SPEED);
                } else {
                    // Expand
                    mDetailsLayout.height = (int) maxHeight;
                    mDetailsContainer.setLayoutParams(mDetailsLayout);
                    mDetailsContainer.clearAnimation();

                    mDetailsContainer.startAnimation(expandAnim);
                    mDetailsButtons.setVisibility(View.VISIBLE);
                    moveMapCameraScroll(0.0f, mapMoveOffset, EXPAND_COLLAPSE_SPEED);
                }
            }
        };

        mDetailsContainer.setOnClickListener(mDetailsClickListener);
    }

    /**
     * The details screen opens only when the marker key maps to a non-empty participant id in the
     * track layer.
     */
    protected void showParticipantDetails(MK markerKey) {
        String id = getParticipantId(markerKey);

        if (!TextUtils.isEmpty(id)) {
            Intent intent = new Intent(getContext(), ParticipantDetailsActivity.class);
            intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID, id);
            getContext().startActivity(intent);
        }
    }

    private String getParticipantId(MK markerKey) {
        TrackLayer trackLayer = getParticipantTrackLayer();
        if (trackLayer == null) {
            return null;
        }
        return trackLayer.findMarkerId(markerKey);
    }

    protected void showHotspotDetails(MK markerKey) {
        HotspotDetails details = getHotspotDetails(markerKey);
        // The marker is stored even when it has no details, so a pending update after a hide uses
        // this latest selection.
        mSelectedMarker = markerKey;

        if (details != null) {
            showHotspotDetails(details);
        }
    }

    private HotspotDetails getHotspotDetails(MK markerKey) {
        KmlLayer kmlLayer = getKmlLayer();
        if (kmlLayer == null) {
            return null;
        }

        return HotspotDetailsBuilder.buildHotspotDetails(kmlLayer.getPlacemark(markerKey));
    }

    private void showHotspotDetails(HotspotDetails details) {
        // If the panel is visible it is hidden first and the update is deferred to the hide
        // animation's end; otherwise the details are filled in and shown at once.
        if (mDetailsContainer.isShown()) {
            mIsUpdateDetails = true;
            hideDetails();
        } else {
            showDetailsInfo(details);
            showDetails();
        }
    }

    protected void showDetails() {
        // Checking isShown keeps an already visible panel from replaying the show animation.
        if (!mDetailsContainer.isShown()) {
            mDetailsContainer.clearAnimation();
            mDetailsContainer.startAnimation(mShowAnim);
            mDetailsContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void hideDetails() {
        // The null check covers course changes that arrive before initDetails has run.
        if (mDetailsContainer != null && mDetailsContainer.isShown()) {
            mDetailsContainer.clearAnimation();
            mDetailsContainer.startAnimation(mHideAnim);
            mDetailsContainer.setVisibility(View.GONE);
        }
    }

    private void showDetailsInfo(HotspotDetails details) {
        if (details != null && mDetailsView != null) {
            mDetailsView.showDetails(details);
        }
    }

    public void toggleDetails(View clickView) {
        // Toggling does nothing while the panel is hidden, and it reuses the same listener as a
        // tap on the container.
        if (mDetailsContainer.isShown()) {
            if (mDetailsClickListener != null) {
                mDetailsClickListener.onClick(clickView);
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_course_map;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.course_map_menu;
    }

    @Override
    protected boolean isCourseMapModule() {
        return true;
    }
}
