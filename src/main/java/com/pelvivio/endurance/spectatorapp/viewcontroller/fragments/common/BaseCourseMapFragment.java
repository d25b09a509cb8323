/*
 * Drives a course-map screen: one KML layer per configured course, keyed by the course's distance
 * and sport strings joined together, is shown while the rest are hidden. Picking a course tab runs
 * switchCourse, which saves it as the default, rebuilds the options submenu, shows the matching
 * layer and filters participant tracks by the same key. As a layer's hotspots stream in, they fill
 * a marker-to-details map, attach to landmarker menu filters and record start/end points for go-to
 * items. Tapping a hotspot slides a details panel in, and tapping the panel expands or collapses
 * it. The submenu must exist (onCreateOptionsMenu) before a course switch can add menu items, and
 * map-specific drawing and camera work is left to subclasses.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.contract.map.CourseMapContracts;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.FlurryManager;
import com.pelvivio.endurance.spectatorapp.model.event.LocationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.PermissionManager;
import com.pelvivio.endurance.spectatorapp.model.map.Hotspot;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetails;
import com.pelvivio.endurance.spectatorapp.model.map.common.BaseTrackLayer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.common.BaseCourseMapKmlLayer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.common.RxKmlLayer;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ExtParamsEntity;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue;
import com.pelvivio.endurance.spectatorapp.utils.DensityUtils;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.OfflineMapActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.CourseMapDetailsView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import rx.functions.Action1;

/**
 * Abstract base for course-map screens. MP is the type handed to the abstract camera, location and
 * layer hooks, and MK is the type used as marker keys in the hotspot and filter maps.
 */
public abstract class BaseCourseMapFragment<MP, MK, PL> extends BasePeopleDoubleTrackFragment<MP>
    implements CourseMapContracts.View {
    private static final String TAG = BaseCourseMapFragment.class.getSimpleName();
    /**
     * The first placeholder takes the current course id and the second a filter title. For
     * example, course id 7 and title "Water" give "key_course_map_filter_7_Water".
     */
    private static final String KEY_FILTER_ID_TEMPLATE = "key_course_map_filter_%s_%s";
    /**
     * Milliseconds for the slide-in and slide-out of the details panel.
     */
    private static final int SHOW_HIDE_SPEED = 500;
    private static final int EXPAND_COLLAPSE_SPEED = 600;
    /**
     * Expanded panel height, converted with DensityUtils.dip2px in initDetails.
     */
    private static final int DETAILS_MAX_HEIGHT = 450;
    /**
     * Landmarker items are ordered just below this value and go-to items start just above it, so
     * go-to entries always follow the filters and the my-location item.
     */
    private static final int DEFAULT_MENU_ORDER = 1000;
    /**
     * Source of the random group and item ids for the menu entries added at runtime.
     */
    private final Random mRandom = new Random();
    /**
     * Course whose layer, participants and menu are shown. It stays null until switchCourse gets a
     * non-null course, is cleared in onDestroy, and its id is part of every filter preference key.
     */
    ConfigEntity.CourseEntity mCurrentCourse;
    private BaseCourseMapKmlLayer<MP, MK, PL> mCurrentKmlLayer;
    /**
     * Built in createKmlLayers and set to null in clearKmlLayers, so switchKmlLayer does nothing
     * between those two calls.
     */
    private Map<String, BaseCourseMapKmlLayer<MP, MK, PL>> mKmlMap;
    private MP mMap;
    /**
     * Details for each hotspot marker of the shown layer only. It is cleared whenever another
     * layer is shown.
     */
    private Map<MK, HotspotDetails> mHotspotMap;
    /**
     * Each landmarker menu item maps to the markers whose style id starts with that item's title,
     * compared without case. This is filled by initHotspot and used to toggle those markers
     * together.
     */
    private Map<MenuItem, List<MK>> mMenuFilter;
    /**
     * Holds strong references to the icon targets, which Picasso itself holds only weakly, so the
     * icon loads are not dropped before they finish.
     */
    private List<Target> mMenuTargets;
    /**
     * Last hotspot marker passed to showHotspotDetails. The hide animation reads it to show the
     * replacement details.
     */
    private MK mSelectedMarker;
    private TranslateAnimation mShowAnim;
    private TranslateAnimation mHideAnim;
    private CourseMapDetailsView mDetailsView;
    private View mDetailsContainer;
    private View mDetailsButtons;
    private RelativeLayout.LayoutParams mDetailsLayout;
    /**
     * Collapsed height of the details container, read from its layout params. The expanded state
     * is detected by the current height differing from this value.
     */
    private int mDetailsOriginHeight;
    private View.OnClickListener mDetailsClickListener;
    /**
     * Set when a new hotspot is picked while the panel is visible. The hide animation's end then
     * fills and reshows the panel, and the flag is always reset there.
     */
    private boolean mIsUpdateDetails = false;

    /**
     * Maps the random id of each go-to menu item to the placemark id it should move the camera to.
     */
    SparseArray<String> mGotoIds;
    /**
     * Locations of start and end hotspots, keyed by hotspot details id. gotoPoints reaches them
     * through the placemark ids in mGotoIds.
     */
    Map<String, Location> mGotoPoints;
    /**
     * Submenu of the options item. While it is null, switchLanderMarkers and switchGotoPoints
     * return without touching the menu.
     */
    private Menu mMenuOptions;
    private Location mStartLocation;
    private Location mFinishLocation;
    private List<Location> mGotoLocations;

    /**
     * Ids of the items added by the last switchOptions call, so the next course switch can remove
     * them before adding its own.
     */
    List<Integer> mCurrentOptionIds;
    private static final String KEY_MY_LOCATION = "key_my_location";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Favorites are synced only with the TPS data engine. The collections are created here,
        // before any view, menu or map callback can write to them.
        super.onCreate(savedInstanceState);
        if (ConfigurationManager.isUseTpsDataEngine()) {
            syncFavoriteParticipants();
        }
        initCollections();
    }

    private void syncFavoriteParticipants() {
        ParticipantManager.syncFavoriteParticipants()
            .subscribe(new LogSubscriber("Sync favor participants"));
    }

    private void initCollections() {
        mHotspotMap = new ArrayMap<>();
        mMenuFilter = new ArrayMap<>();
        mMenuTargets = new ArrayList<>();
        mGotoPoints = new ArrayMap<>();
    }

    private void initCourse() {
        showDefaultCourse();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called, and that is where the submenu is
        // captured and the first course is switched in.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initUI(View view) {
        // initDetails reads the container's layout params and needs the base class to have set up
        // the view first. initAnimation only builds the slide animations used later by showDetails
        // and hideDetails.
        super.initUI(view);
        initTabs(view);
        initAnimation();
        initDetails(view);
    }

    private void initTabs(View view) {
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.course_tabs);
        // Layouts without a tab strip skip the pager and tab setup entirely.
        if (slidingTabLayout == null) {
            return;
        }

        final List<ConfigEntity.CourseEntity> courses = ConfigurationManager.loadKmlCourses();
        // With a single course the strip is hidden, but the pager is still wired so the rest of
        // the setup runs the same way.
        if (courses != null && courses.size() == 1) {
            slidingTabLayout.setVisibility(View.GONE);
        }

        final List<String> titles = new ArrayList<>();
        int defaultTabPosition = 0;
        ConfigEntity.CourseEntity defaultCourse = getDefaultCourse();
        // The default tab is the index of the course whose id equals the default course's id. For
        // example, courses A (id 3) and B (id 5) with default id 5 give tab 1.
        for (int i = 0; i < courses.size(); i++) {
            ConfigEntity.CourseEntity kml = courses.get(i);
            if (kml == null) {
                continue;
            }
            titles.add(kml.getName());
            if (defaultCourse != null && kml.getId() == defaultCourse.getId()) {
                defaultTabPosition = i;
            }
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.course_map_pager);
        // Placeholder pages: each one is an empty View, and the adapter exists only to give the
        // tab strip its count and titles.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                if (view == null) {
                    return;
                }
                if (view instanceof View) {
                    container.removeView((View) view);
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        // Both the pager and the strip are set to the default tab so the highlighted tab matches
        // the course shown by showDefaultCourse.
        viewPager.setCurrentItem(defaultTabPosition);

        slidingTabLayout.setIndicatorColor(ConfigurationManager.getThemeColor());
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setCurrentTab(defaultTabPosition);
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                // Tab selection is the only path from the strip to switchCourse, and positions
                // past the course list are ignored.
                if (position >= courses.size()) {
                    return;
                }
                switchCourse(courses.get(position));
            }
        });
    }

    private boolean isShown(ConfigEntity.CourseEntity kml) {
        // Courses are compared by id, so two different objects for the same course count as the
        // same.
        return mCurrentCourse != null && kml != null && mCurrentCourse.getId() == kml.getId();
    }

    /**
     * With several courses, the course saved by CourseMapManager wins and the first course is the
     * fallback. A single course is always returned, whatever was saved. An empty list gives null.
     */
    private ConfigEntity.CourseEntity getDefaultCourse() {
        List<ConfigEntity.CourseEntity> courses = ConfigurationManager.loadKmlCourses();
        if (courses.isEmpty()) {
            return null;
        }
        if (courses.size() > 1) {
            ConfigEntity.CourseEntity defaultCourse = CourseMapManager.getDefaultCourse();
            if (defaultCourse != null) {
                return defaultCourse;
            }
        }
        return courses.get(0);
    }

    private void showDefaultCourse() {
        ConfigEntity.CourseEntity course = getDefaultCourse();
        switchCourse(course);
    }

    /**
     * Runs from onMapDataReady after the base class, and only sets the participant filter. It does
     * not change the visible layer or the menu.
     */
    private void showDefaultParticipants() {
        ConfigEntity.CourseEntity course = getDefaultCourse();
        if (course == null) {
            return;
        }
        // The key is plain string joining, so distance "42k" and sport "run" give "42krun". The
        // same key selects the KML layer and the participants.
        String key = course.getDistance() + course.getSport();
        switchParticipants(key);
    }

    private void switchCourse(ConfigEntity.CourseEntity course) {
        // The downloading state is shown first. renderKmlStatus at the end then replaces it with
        // the real status of the current course, or of the previous one when course is null.
        startKmlDownloading();
        if (course != null) {
            mCurrentCourse = course;
            // Saved so getDefaultCourse returns this course the next time, when several courses
            // exist.
            CourseMapManager.saveDefaultCourse(course);
            // Menu options are rebuilt before the layer switch, so the landmarker filters already
            // exist when initHotspot matches the new layer's hotspots against them.
            switchOptions(course.getLandmarkers(), course.getGotoX());
            String key = course.getDistance() + course.getSport();
            switchKmlLayer(key);
            switchParticipants(key);
        }
        renderKmlStatus();
    }

    private void switchKmlLayer(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mKmlMap == null || mKmlMap.isEmpty()) {
            return;
        }
        // An unknown key leaves the previous layer visible and current.
        if (!mKmlMap.containsKey(key)) {
            return;
        }
        Collection<String> keys = mKmlMap.keySet();
        // Every other layer is hidden. Only the matching layer becomes current and has its
        // hotspots loaded again.
        for (String mapKey : keys) {
            BaseCourseMapKmlLayer<MP, MK, PL> kmlLayer = mKmlMap.get(mapKey);
            if (kmlLayer == null) {
                continue;
            }
            boolean isShown = key.equals(mapKey);
            kmlLayer.setVisible(isShown);
            if (isShown) {
                mCurrentKmlLayer = kmlLayer;
                initHotspot(kmlLayer);
            }
        }
    }

    private void switchParticipants(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mParticipantTrackLayer == null) {
            return;
        }
        // The filter closes over this snapshot of the participant map, so participants added later
        // are hidden until the filter is set again. An empty or null map leaves any earlier filter
        // in place.
        final Map<String, Participant> participantMap = ParticipantManager.getLocalParticipantMap();
        if (participantMap == null || participantMap.isEmpty()) {
            return;
        }

        mParticipantTrackLayer.setFilter(new BaseTrackLayer.Filter() {

            @Override
            public boolean isVisible(String exerciseId) {
                // Exercise ids with no participant are hidden. The rest are visible only when
                // their distance plus sport matches the course key.
                Participant participant = participantMap.get(exerciseId);
                if (participant == null) {
                    return false;
                }
                String participantKey = participant.getDistance() + participant.getSport();
                return key.equals(participantKey);
            }

        });
    }

    @SuppressWarnings("PMD.UnusedLocalVariable")
    private void initAnimation() {
        // Slides in from one full own height below its place to its resting position.
        mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAnim.setDuration(SHOW_HIDE_SPEED);
        mShowAnim.setInterpolator(new DecelerateInterpolator());

        // Slides down by one full own height.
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
                if (mDetailsButtons != null) {
                    mDetailsButtons.setVisibility(View.GONE);
                }
                if (mDetailsLayout != null && mDetailsOriginHeight != 0) {
                    mDetailsLayout.height = mDetailsOriginHeight;
                    mDetailsContainer.setLayoutParams(mDetailsLayout);
                }
                if (mIsUpdateDetails && mSelectedMarker != null) {
                    showDetailsInfo(mHotspotMap.get(mSelectedMarker));
                    showDetails();
                }
                mIsUpdateDetails = false;
            }
        });
    }

    @Override
    protected void onMapDataReady(MP map) {
        // Both the map and the course data must be ready. mMap is not stored before that.
        if (!isMapAndDataReady()) {
            return;
        }
        this.mMap = map;
        // Old layers and mKmlMap are dropped before the subclass set-up and the base class
        // handling, so switchKmlLayer cannot reach layers from an earlier map.
        clearKmlLayers();
        initCourseMap();
        super.onMapDataReady(map);
        showDefaultParticipants();
    }

    private void initCourseMap() {
        initCourseMap(mMap);
        // The my-location layer follows the saved preference, which defaults to whatever
        // CourseMapManager returns for an unsaved key.
        setMyLocationVisible(CourseMapManager.isShownFilter(KEY_MY_LOCATION));
    }

    private void initHotspot(BaseCourseMapKmlLayer<MP, MK, PL> kmlLayer) {
        if (kmlLayer == null) {
            return;
        }
        // The details map is cleared before subscribing, so it only ever holds hotspots of the
        // layer now shown.
        if (mHotspotMap == null) {
            mHotspotMap = new ArrayMap<>();
        } else {
            mHotspotMap.clear();
        }

        // Each hotspot the layer emits is handled by initHotspot(Hotspot), and the subscription
        // ends when the fragment is destroyed.
        kmlLayer.hotspots()
            .compose(this.<Hotspot<MK>>bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(new Action1<Hotspot<MK>>() {
                @Override
                public void call(Hotspot<MK> hotspot) {
                    initHotspot(hotspot);
                }
            });
    }

    protected abstract void initCourseMap(MP map);

    @Override
    protected List<RxKmlLayer> createKmlLayers(MP map) {
        // mKmlMap is recreated on every call, even when map is null and an empty list is returned.
        mKmlMap = new ArrayMap<>();
        List<RxKmlLayer> layers = new ArrayList<>();
        if (map == null) {
            return layers;
        }
        List<ConfigEntity.CourseEntity> courses = ConfigurationManager.loadKmlCourses();
        // Courses that are null, have no KML stream, or whose layer cannot be created get no
        // layer. A later course with the same distance and sport replaces an earlier one in
        // mKmlMap.
        for (ConfigEntity.CourseEntity kml : courses) {
            if (kml == null) {
                continue;
            }
            String distance = kml.getDistance();
            String sport = kml.getSport();
            InputStream inputStream = ConfigurationManager.loadKml(distance, sport);
            if (inputStream == null) {
                continue;
            }
            BaseCourseMapKmlLayer<MP, MK, PL> kmlLayer = createKmlLayer(inputStream, map);
            if (kmlLayer == null) {
                continue;
            }
            layers.add(kmlLayer);
            String key = distance + sport;
            mKmlMap.put(key, kmlLayer);
        }
        // Run once mKmlMap is filled, so the default course's layer can actually be found and
        // shown.
        showDefaultCourse();
        return layers;
    }

    /**
     * Returns true only for Success. onKmlDownloadStatus uses this to decide whether to refresh
     * the map. With no status at all, the "no downloads" state is shown only when an offline map
     * is configured.
     */
    private boolean renderKmlStatus() {
        KmlDownloadQueue.Status status = getKmlStatus(mCurrentCourse);
        if (status != null) {
            if (KmlDownloadQueue.Status.Downloading == status) {
                startKmlDownloading();
            } else if (KmlDownloadQueue.Status.Success == status) {
                kmlDownloaded();
                return true;
            } else if (KmlDownloadQueue.Status.Failed == status) {
                kmlDownloadError(mCurrentCourse);
            } else {
                kmlDownloadNotAvailable();
            }
        } else if (hasOfflineMap()) {
            kmlNoDownloads();
        }
        return false;
    }

    private void setMyLocationVisible(final boolean isShow) {
        // mMap is read when the permission callback runs, not when the request is made, so a map
        // cleared in between is skipped.
        LocationManager.requestLocationPermission(getActivity(), new PermissionManager.PermissionAllowCallback() {
            @Override
            public void onAllow() {
                if (mMap == null) {
                    return;
                }
                setMyLocationVisible(mMap, isShow);
            }
        });
    }

    protected abstract void setMyLocationVisible(MP map, boolean isShow);

    private void initHotspot(Hotspot<MK> hotspotData) {
        MK marker = hotspotData.getMarker();
        HotspotDetails details = hotspotData.getDetails();
        // A marker seen again replaces its earlier details.
        mHotspotMap.put(marker, details);

        String styleId = hotspotData.getStyleId();
        MenuItem filterItem = searchMenuById(styleId);
        String filterKey = filterItem == null ? styleId : filterItem.getTitle().toString();
        if (mCurrentKmlLayer != null) {
            // Marker visibility comes from the filter saved under the current course id and the
            // matching menu item's title, or the hotspot's style id when no menu item matches.
            mCurrentKmlLayer.setMarkerVisible(marker, CourseMapManager.isShownFilter(getFilterId(filterKey)));
        }

        // Only markers whose style id starts with a landmarker item's title join that item's
        // toggle list. Others keep the visibility set above and cannot be toggled from the menu.
        List<MK> hotspotList = getMenuFilterById(styleId);
        if (hotspotList != null) {
            hotspotList.add(marker);
        }

        if (details == null) {
            return;
        }
        Location location = details.getPosition();
        if (location == null) {
            return;
        }

        // Only start and end points become go-to targets, keyed by the details id. This id must
        // equal a GotoEntity's placemark id for gotoPoints to find it.
        if (details.isStartPoint() || details.isEndPoint()) {
            mGotoPoints.put(details.getId(), location);
        }
    }

    private void initDetails(View view) {
        mDetailsView = (CourseMapDetailsView) view.findViewById(R.id.course_map_details);
        mDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetails(v);
            }
        });

        mDetailsContainer = view.findViewById(R.id.details_container);
        mDetailsButtons = view.findViewById(R.id.details_button_container);
        mDetailsLayout = (RelativeLayout.LayoutParams) mDetailsContainer.getLayoutParams();
        mDetailsOriginHeight = mDetailsLayout.height;
        // maxHeight is a float, so origin/maxHeight below is not integer division. For example, a
        // 150 px origin with a 900 px maximum gives 1 - 150/900 ≈ 0.833 of the container's own
        // height.
        final float maxHeight = DensityUtils.dip2px(getContext(), DETAILS_MAX_HEIGHT);
        // Collapse keeps the tall layout while sliding down by that fraction, so the visible part
        // ends at the collapsed height. The smaller layout is applied only when the animation
        // ends.
        final TranslateAnimation collapseAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
            1 - mDetailsOriginHeight / maxHeight);
        collapseAnim.setDuration(EXPAND_COLLAPSE_SPEED);
        collapseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        collapseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @SuppressWarnings("PMD.UnusedLocalVariable")
            @Override
            public void onAnimationEnd(Animation animation) {
                // The shorter height was already written into mDetailsLayout by the click
                // listener. Applying it here, after the slide, avoids a jump before the animation
                // plays.
                mDetailsContainer.clearAnimation();
                mDetailsContainer.setLayoutParams(mDetailsLayout);
                mDetailsButtons.setVisibility(View.GONE);
            }
        });

        // Expand applies the full height first, then starts the slide at the same offset so the
        // visible part still looks collapsed, and slides up to 0.
        final TranslateAnimation expandAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1 - mDetailsOriginHeight / maxHeight,
            Animation.RELATIVE_TO_SELF, 0);
        expandAnim.setDuration(EXPAND_COLLAPSE_SPEED);
        expandAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // The camera scrolls by 60% of the extra height: up by this amount on expand and back by
        // the same amount on collapse, so a full cycle leaves it where it was. For example, (900 -
        // 150) × 0.6 = 450 px.
        final float OFF_SET = (maxHeight - mDetailsOriginHeight) * 0.6f;
        mDetailsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any height other than the collapsed one counts as expanded.
                if (mDetailsLayout.height != mDetailsOriginHeight) {
                    mDetailsLayout.height = mDetailsOriginHeight;
                    mDetailsContainer.clearAnimation();
                    mDetailsContainer.startAnimation(collapseAnim);
                    moveMapCameraScroll(mMap, 0, -OFF_SET, EXPAND_COLLAPSE_SPEED);
                } else {
                    mDetailsLayout.height = (int) maxHeight;
                    mDetailsContainer.setLayoutParams(mDetailsLayout);
                    mDetailsContainer.clearAnimation();
                    mDetailsContainer.startAnimation(expandAnim);
                    mDetailsButtons.setVisibility(View.VISIBLE);
                    moveMapCameraScroll(mMap, 0, OFF_SET, EXPAND_COLLAPSE_SPEED);
                }
            }
        };
        mDetailsContainer.setOnClickListener(mDetailsClickListener);
    }

    protected abstract void moveMapCameraScroll(MP map, float x, float y, int speed);

    protected void showParticipantDetails(MK marker) {
        if (mParticipantTrackLayer == null) {
            return;
        }
        // A marker that does not belong to the participant layer gives no id, and nothing opens.
        String participantId = mParticipantTrackLayer.findMarkerId(marker);
        if (TextUtils.isEmpty(participantId)) {
            return;
        }
        Intent intent = new Intent(getContext(), ParticipantDetailsActivity.class);
        intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID, participantId);
        getContext().startActivity(intent);
    }

    protected void showHotspotDetails(MK marker) {
        // The marker is stored even when it has no details, and the hide animation reads it later.
        mSelectedMarker = marker;
        HotspotDetails hotspotDetail = mHotspotMap.get(marker);
        if (hotspotDetail != null) {
            showHotspotDetails(hotspotDetail);
        }
    }

    private void showHotspotDetails(HotspotDetails details) {
        // A panel that is already visible is hidden first. The new details are filled in when
        // mHideAnim ends, through mIsUpdateDetails.
        if (mDetailsContainer.isShown()) {
            mIsUpdateDetails = true;
            hideDetails();
        } else {
            showDetailsInfo(details);
            showDetails();
        }
    }

    protected void showDetails() {
        // isShown also checks ancestor visibility, so the slide-in is not restarted on a panel
        // already on screen.
        if (!mDetailsContainer.isShown()) {
            mDetailsContainer.clearAnimation();
            mDetailsContainer.startAnimation(mShowAnim);
            mDetailsContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void hideDetails() {
        if (mDetailsContainer.isShown()) {
            mDetailsContainer.clearAnimation();
            // The rest of the hide work (buttons, height, pending details) happens in mHideAnim's
            // end listener.
            mDetailsContainer.startAnimation(mHideAnim);
            mDetailsContainer.setVisibility(View.GONE);
        }
    }

    private void showDetailsInfo(HotspotDetails details) {
        if (details == null) {
            return;
        }
        if (mDetailsView == null) {
            return;
        }
        mDetailsView.showDetails(details);
    }

    public void toggleDetails(View view) {
        // Clicks do nothing while the panel is hidden or before initDetails has built the
        // listener.
        if (mDetailsContainer.isShown() && mDetailsClickListener != null) {
            mDetailsClickListener.onClick(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.course_map_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.options);
        menuItem.setIcon(IconUtils.buildMenuIcon(getContext(), ActivityCloudIcons.ac_icon_menu_android));
        // The submenu must be captured before initCourse, because switchCourse adds the landmarker
        // and go-to items to it.
        mMenuOptions = menuItem.getSubMenu();
        initCourse();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // my_location is checked first even though it is checkable. Other checkable items are
        // landmarker filters, and everything else is treated as a go-to item. Every item is
        // reported as handled.
        if (item.getItemId() == R.id.my_location) {
            switchMyLocation(item);
        } else if (item.isCheckable()) {
            switchHotspot(item);
        } else {
            gotoPoints(item);
        }
        return true;
    }

    @SuppressWarnings("PMD.UnusedLocalVariable")
    protected void gotoPoints(MenuItem item) {
        if (mGotoIds == null || mGotoPoints == null || item == null) {
            return;
        }

        // Two lookups: the menu item id gives a placemark id from mGotoIds, and that id gives a
        // location recorded by initHotspot.
        int itemId = item.getItemId();
        String id = mGotoIds.get(itemId);
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Location point = mGotoPoints.get(id);
        if (mMap == null || point == null) {
            return;
        }
        moveMapCameraTo(mMap, point);
    }

    private void openOfflineMap() {
        String localUri = getOfflineMapUri();
        // The activity opens and the event is logged only when the module configuration names an
        // offline map.
        if (!TextUtils.isEmpty(localUri)) {
            Intent intent = new Intent(getContext(), OfflineMapActivity.class);
            intent.putExtra("OfflineMapUri", localUri);
            startActivity(intent);
            FlurryManager.logFlurryEvent("View Offline Map");
        }
    }

    private boolean hasOfflineMap() {
        return !TextUtils.isEmpty(getOfflineMapUri());
    }

    private String getOfflineMapUri() {
        // The "module" argument is parsed from JSON on every call. The offline map value comes
        // from its params, and null is returned when there are none.
        String fullConfigJson = getArguments().getString("module");
        ConfigEntity.ModulesEntity entity = StorageUtils.getDefaultGson().fromJson(fullConfigJson, ConfigEntity.ModulesEntity.class);
        if (entity != null && entity.getParams() != null) {
            return entity.getParams().getOfflineMap();
        }
        return null;
    }

    @SuppressWarnings("PMD.UnusedPrivateMethod")
    private void moveToStart() {
        if (mMap == null || mStartLocation == null) {
            return;
        }
        moveMapCameraTo(mMap, mStartLocation);
    }

    @SuppressWarnings("PMD.UnusedPrivateMethod")
    private void moveToFinish() {
        if (mMap == null || mFinishLocation == null) {
            return;
        }
        moveMapCameraTo(mMap, mFinishLocation);
    }

    private void switchMyLocation(MenuItem item) {
        if (item == null) {
            return;
        }
        // The check state is flipped by hand, then saved and applied. The saved value is also what
        // switchLanderMarkers and initCourseMap read later.
        boolean isChecked = !item.isChecked();
        item.setChecked(isChecked);
        CourseMapManager.setFilterVisible(KEY_MY_LOCATION, isChecked);
        setMyLocationVisible(isChecked);
    }

    private void switchHotspot(MenuItem item) {
        boolean isChecked = !item.isChecked();
        item.setChecked(isChecked);
        // The preference key is built from the item title. This matches getFilterId(title) in
        // switchLanderMarkers and the key initHotspot reads for style ids matching this item.
        CourseMapManager.setFilterVisible(getFilterId(item.getTitle().toString()), isChecked);
        // The preference is saved even before the map exists. The markers pick it up later through
        // initHotspot.
        if (mMap == null) {
            return;
        }

        List<MK> markers = mMenuFilter.get(item);

        if (markers == null || markers.isEmpty()) {
            return;
        }

        for (MK marker : markers) {
            if (mCurrentKmlLayer != null) {
                mCurrentKmlLayer.setMarkerVisible(marker, isChecked);
            }
        }
    }

    private String getCurrentCourseId() {
        // Gives an empty id before any course is chosen, so filter keys are then not tied to a
        // course.
        return mCurrentCourse == null ? "" : String.valueOf(mCurrentCourse.getId());
    }

    private void switchOptions(List<ExtParamsEntity.LandmarkerEntity> landmarkerEntities,
                               List<ExtParamsEntity.GotoEntity> gotoEntities) {
        // Order matters: switchLanderMarkers removes the previous items and replaces
        // mCurrentOptionIds, then switchGotoPoints appends its ids to that new list so the next
        // switch removes them too.
        switchLanderMarkers(landmarkerEntities);
        switchGotoPoints(gotoEntities);
    }

    private void switchGotoPoints(List<ExtParamsEntity.GotoEntity> gotoList) {
        if (mMenuOptions == null || gotoList == null) {
            return;
        }

        mGotoIds = new SparseArray<>();
        int groupId = mRandom.nextInt();
        // With three landmarkers, they take orders 996 to 998 and my-location takes 999. Go-to
        // items then take 1001, 1002 and so on.
        int order = DEFAULT_MENU_ORDER + 1;

        for (ExtParamsEntity.GotoEntity go : gotoList) {
            int itemId = mRandom.nextInt();
            mGotoIds.put(itemId, go.getPlacemarkId());
            MenuItem menuItem = mMenuOptions.add(groupId, itemId, order++,
                getString(R.string.course_map_go_to) + " " + go.getName());
            int iconId = getGotoIconId(go);
            if (iconId != -1) {
                menuItem.setIcon(iconId);
            }
            if (mCurrentOptionIds != null) {
                mCurrentOptionIds.add(itemId);
            }
        }
    }

    /**
     * Matching is a case-insensitive substring check, and "finish" is checked last and wins. So
     * "Start/Finish" gets finish_pin, and a name with neither word, or an empty name, gets no icon
     * (-1).
     */
    private int getGotoIconId(ExtParamsEntity.GotoEntity go) {
        if (go == null) {
            return -1;
        }
        String name = go.getName();
        if (TextUtils.isEmpty(name)) {
            return -1;
        }

        int iconId = -1;
        if (name.toLowerCase().contains("start")) {
            iconId = R.drawable.start_pin;
        }
        if (name.toLowerCase().contains("finish")) {
            iconId = R.drawable.finish_pin;
        }
        return iconId;
    }

    protected void switchLanderMarkers(List<ExtParamsEntity.LandmarkerEntity> landmarkers) {
        if (mMenuOptions == null || landmarkers == null) {
            return;
        }

        // Filters and icon targets from the previous course are discarded before the old menu
        // items are removed.
        if (mMenuFilter == null) {
            mMenuFilter = new ArrayMap<>();
        } else {
            mMenuFilter.clear();
        }

        if (mMenuTargets == null) {
            mMenuTargets = new ArrayList<>();
        } else {
            mMenuTargets.clear();
        }

        if (mCurrentOptionIds != null && !mCurrentOptionIds.isEmpty()) {
            for (Integer itemId : mCurrentOptionIds) {
                if (itemId == null) {
                    continue;
                }
                mMenuOptions.removeItem(itemId);
            }
        }

        if (landmarkers == null || landmarkers.isEmpty()) {
            return;
        }
        Menu subMenu = mMenuOptions;
        int groupId = mRandom.nextInt();
        // Orders are placed below DEFAULT_MENU_ORDER, clamped at 0 for long lists.
        int order = DEFAULT_MENU_ORDER - (landmarkers.size() + 1);
        if (order < 0) {
            order = 0;
        }

        List<Integer> ids = new ArrayList<>();
        for (ExtParamsEntity.LandmarkerEntity marker : landmarkers) {
            int itemId = mRandom.nextInt();
            String title = marker.getName();
            MenuItem menuItem = subMenu.add(groupId, itemId, order++, title);
            // Each item's check state comes from the preference saved under the current course id
            // and its title. Its marker list starts empty and is filled as hotspots arrive.
            menuItem.setChecked(CourseMapManager.isShownFilter(getFilterId(title)));
            mMenuFilter.put(menuItem, new ArrayList<MK>());

            Target target = new MenuTarget(title);
            mMenuTargets.add(target);

            loadIcon(marker.getIcon(), target);
            ids.add(itemId);
        }
        // my-location goes in the same group, after the landmarkers. The group is made checkable
        // but not exclusive, so each item toggles on its own.
        MenuItem myMenu = subMenu.add(groupId, R.id.my_location, order, R.string.course_map_my_location);
        myMenu.setChecked(CourseMapManager.isShownFilter(KEY_MY_LOCATION));
        subMenu.setGroupCheckable(groupId, true, false);
        ids.add(R.id.my_location);
        mCurrentOptionIds = ids;
    }

    private String getFilterId(String styleId) {
        // A null title becomes empty, so the key is still well formed.
        if (styleId == null) {
            styleId = "";
        }
        return String.format(KEY_FILTER_ID_TEMPLATE, getCurrentCourseId(), styleId);
    }

    private List<MK> getMenuFilterById(String styleId) {
        // Gives the toggle list of the first menu item whose title prefixes styleId, or null when
        // styleId is empty or no filters exist.
        if (TextUtils.isEmpty(styleId)) {
            return null;
        }
        if (mMenuFilter.isEmpty()) {
            return null;
        }
        MenuItem menuItem = searchMenuById(styleId);
        if (menuItem == null) {
            return null;
        }
        return mMenuFilter.get(menuItem);
    }

    /**
     * Case-insensitive prefix match in the map's iteration order, with the first hit returned. For
     * example, style "WaterStation_2" matches an item titled "water".
     */
    private MenuItem searchMenuById(String styleId) {
        if (!TextUtils.isEmpty(styleId) && mMenuFilter != null
            && !mMenuFilter.isEmpty()) {
            Set<MenuItem> keys = mMenuFilter.keySet();
            for (MenuItem item : keys) {
                if (item == null) {
                    continue;
                }
                CharSequence title = item.getTitle();
                if (title == null) {
                    continue;
                }
                if (styleId.toLowerCase().startsWith(title.toString().toLowerCase())) {
                    return item;
                }
            }
        }
        return null;
    }

    private void loadIcon(final String iconUrl, final Target target) {
        // The icon is loaded only while the fragment is attached. The size is the hotspot marker
        // dimension.
        final float defaultSize = getResources().getDimension(R.dimen.course_map_hotspot_marker_size);
        if (isAdded()) {
            ImageUtils.loadImage(getContext(), iconUrl, target, defaultSize);
        }
    }

    /**
     * Sets a loaded bitmap as the icon of the menu item found by title when the load finishes.
     * Failed loads leave the item without an icon.
     */
    private class MenuTarget implements Target {
        private String mId;

        public MenuTarget(String id) {
            mId = id;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The item is looked up again at load time by title, since the filters may have been
            // rebuilt while the image loaded.
            MenuItem menuItem = searchMenuById(mId);
            if (menuItem != null && isAdded()) {
                menuItem.setIcon(new BitmapDrawable(getResources(), bitmap));
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    @Override
    public void onDestroy() {
        // Shared collections and the current course are cleared before the base class tears down.
        clearCollections();
        mCurrentCourse = null;
        super.onDestroy();
    }

    private void clearCollections() {
        if (mHotspotMap != null) {
            mHotspotMap.clear();
        }
        if (mMenuFilter != null) {
            mMenuFilter.clear();
        }
        if (mMenuTargets != null) {
            mMenuTargets.clear();
        }
        if (mGotoIds != null) {
            mGotoIds.clear();
        }
        if (mGotoPoints != null) {
            mGotoPoints.clear();
        }
        if (mCurrentOptionIds != null) {
            mCurrentOptionIds.clear();
        }
    }

    protected abstract void moveMapCameraTo(MP map, Location location);

    @Override
    protected abstract void moveToBounds(MP m);

    @Override
    protected void clearKmlLayers() {
        // mKmlMap becomes null, so switchKmlLayer returns early until createKmlLayers rebuilds it.
        if (mKmlMap != null) {
            mKmlMap.clear();
            mKmlMap = null;
        }
        super.clearKmlLayers();
    }

    @Override
    protected abstract BaseCourseMapKmlLayer<MP, MK, PL> createKmlLayer(
        InputStream inputStream, MP map);

    @Override
    public void onKmlDownloadStatus(KmlDownloadQueue.DownloadResults downloadResults) {
        // A null result means there are no downloads. Otherwise the map is refreshed only when the
        // current course's KML status is Success.
        if (downloadResults == null) {
            kmlNoDownloads();
        } else if (renderKmlStatus()) {
            kmlRefreshMap();
        }
    }

    @Override
    protected boolean isMapDataReady() {
        // Map data counts as ready only when the current course has KML. mCurrentCourse stays null
        // until a course has been switched to.
        return hasCourseKml(mCurrentCourse);
    }

}
