/*
 * Embeds a KML course map as a child fragment below a subclass's own views. onViewCreated decides
 * whether the map area shows and, when it does, adds a KmlMapFragment under a fixed tag. A
 * child-fragment lifecycle listener registered in onCreate finds that fragment by its tag, stores
 * it in mKmlMapFragment and later calls onKmlMapFragmentStarted. That hook may turn on the user's
 * location and then shows the default course layer; subclasses extend the hook and supply the
 * layout and view setup.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import arch.map.kml.data.Filter;
import arch.maps.utils.ui.FragmentLifecycle;
import arch.maps.utils.ui.MapLayerFragment;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.LocationManager;
import com.pelvivio.endurance.spectatorapp.model.event.PermissionManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.map.CourseKmlNames;

import event.module.map.KmlMapFragment;

public abstract class AbsPeopleMapFragment<MP> extends ProgressFragment implements FragmentLifecycle.Callback, MapLayerFragment.OnMapListener<MP> {
    protected static final int NO_MENU_RES = 0;
    private static final String TAG = "AbsPeopleMapFragment";
    protected static final String TAG_KML_MAP_FRAGMENT = "kmlMapFragment";
    private FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycle;
    protected KmlMapFragment mKmlMapFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate, which restores saved child fragments, so a restored
        // map fragment is reported too; true also reports fragments nested below it.
        mFragmentLifecycle = new FragmentLifecycle(this);
        getChildFragmentManager().registerFragmentLifecycleCallbacks(mFragmentLifecycle, true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The options menu is enabled only when getMenuRes returns something other than
        // NO_MENU_RES.
        setHasOptionsMenu(getMenuRes() != NO_MENU_RES);
        View rootView = inflater.inflate(getContentView(), container, false);
        onInitCreateView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean hasCourseKmls = hasCourseKmls();
        View mapContainer = view.findViewById(R.id.frame_layout_map_container);
        if (mapContainer != null) {
            // The course map module always shows the map area; other screens show it only when at
            // least one KML course is configured.
            if (isCourseMapModule()) {
                mapContainer.setVisibility(View.VISIBLE);
            } else {
                mapContainer.setVisibility(hasCourseKmls ? View.VISIBLE : View.GONE);
            }
        }

        if (hasCourseKmls || isCourseMapModule()) {
            if (view.findViewById(R.id.map_fragment_container) != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Fragment mapFragment = new KmlMapFragment();
                // replace keeps a single map fragment under the tag when the view is rebuilt, and
                // commitAllowingStateLoss avoids the exception that a plain commit throws after
                // state is saved.
                fragmentTransaction.replace(R.id.map_fragment_container, mapFragment, TAG_KML_MAP_FRAGMENT).commitAllowingStateLoss();
            }
        }
    }

    private boolean hasCourseKmls() {
        return !ConfigurationManager.loadKmlCourses().isEmpty();
    }

    @Override
    public void onDestroy() {
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifecycle);
        super.onDestroy();
    }

    @Override
    public void onFragmentLifecycleCallback(int state, Fragment fragment) {
        if (TAG_KML_MAP_FRAGMENT.equals(fragment.getTag())) {
            // State 1 must come before state 2, because the later branch reaches
            // addTheDefaultCourseMapLayer, which uses mKmlMapFragment without a null check
            // whenever a default course exists.
            if (1 == state) {
                mKmlMapFragment = (KmlMapFragment) fragment;
                mKmlMapFragment.setMapListener((MapLayerFragment.OnMapListener) this);
            } else if (2 == state) {
                if (!hasCourseKmls() && mKmlMapFragment != null) {
                    mKmlMapFragment.setNoKmlAvailable();
                }
                onKmlMapFragmentStarted();
            }
        }
    }

    private void addTheDefaultCourseMapLayer() {
        ConfigEntity.CourseEntity course = ConfigurationManager.loadTheDefaultCourse();
        if (course == null) {
            return;
        }
        String layerId = CourseKmlNames.getKmlLayerId(course);
        // An existing layer for this course is only switched to; the KML is loaded and the other
        // layers hidden only the first time.
        if (mKmlMapFragment.getLayer(layerId) != null) {
            mKmlMapFragment.switchLayer(layerId);
        } else {
            String kmlJson = course.getKml();
            String path = CourseKmlNames.getKmlPath(course);
            boolean isKmz = course.isKmz();
            boolean isKmlUpload = course.isKmlUpload();

            // Keeps line strings, multi-geometries and polygons, plus items whose startPoint or
            // endPoint is "true"; matching any one rule is enough.
            Filter filter = Filter.createOrFilter()
                    .add("geometry", "LineString")
                    .add("geometry", "MultiGeometry")
                    .add("geometry", "Polygon")
                    .add("startPoint", "true", 0)
                    .add("endPoint", "true", 0);
            mKmlMapFragment.addKmlLayer(layerId, kmlJson, path, CourseKmlNames.getDefaultKmlFileName(), isKmz, isKmlUpload, filter,
                    KmlCourseSavingAction.getKmlBackgroundAction(course));

            mKmlMapFragment.hideOtherLayers(layerId);
        }
    }

    protected void onKmlMapFragmentStarted() {
        // Location is only switched on here, never off, and only when the my-location filter is
        // shown; the default course layer is added either way.
        boolean isOpen = CourseMapManager.isShownFilter(CourseMenuDs.KEY_MY_LOCATION);
        if (isOpen) {
            filterMyLocation(isOpen);
        }

        addTheDefaultCourseMapLayer();
    }

    protected void filterMyLocation(final boolean isOpen) {
        // Enabling waits for the permission result; on deny, the map's location setting stays as
        // it was.
        LocationManager.requestLocationPermission(getActivity(), new PermissionManager.PermissionAllowCallback() {
            @Override
            public void onAllow() {
                enableMyLocation(isOpen);
            }

            @Override
            public void onDeny() {
            }
        });
    }


    private void enableMyLocation(boolean enable) {
        if (mKmlMapFragment != null) {
            // Skipped while no map fragment has been captured.
            mKmlMapFragment.setMyLocationEnable(enable);
        }
    }

    @Override
    public void onMapAsyncReady(MP map) {
    }

    protected abstract int getContentView();

    protected abstract void onInitCreateView(View rootView);

    protected int getMenuRes() {
        return NO_MENU_RES;
    }

    /**
     * Returning true shows the map area and adds the map fragment even when no KML courses exist.
     */
    protected boolean isCourseMapModule() {
        return false;
    }

}
