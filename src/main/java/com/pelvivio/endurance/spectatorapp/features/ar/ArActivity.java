/*
 * An augmented-reality camera screen that overlays points of interest on a live camera preview,
 * with a compass and a projection layer fed by the shared ArStore. onCreate wires the views and
 * asks the presenter to load course KML layers, and the presenter reports download progress back
 * through renderKmlDownloadStatus. onResume registers the compass and projection receivers with
 * the store and subscribes once to course availability, and onPause pauses the store and
 * unregisters them. The camera preview and location updates start only after permission checks
 * pass. Results from the visibility and go-to screens push a list of POI ids or a single id into
 * both the compass and projection views.
 */
package com.pelvivio.endurance.spectatorapp.features.ar;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.contract.map.CourseMapContracts;
import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.ar.compass.CompassView;
import com.pelvivio.endurance.spectatorapp.features.ar.preview.CameraLogger;
import com.pelvivio.endurance.spectatorapp.features.ar.preview.CameraView;
import com.pelvivio.endurance.spectatorapp.features.ar.projection.ProjectionView;
import com.pelvivio.endurance.spectatorapp.features.provider.ArStore;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetails;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.presenter.map.CourseMapPresenter;
import com.pelvivio.endurance.spectatorapp.shadow.widget.dialog.SingleChoiceDialogBuilder;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue.DownloadResults;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue.Status;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.CourseMapMessageView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArActivity extends RxAppCompatActivity implements RxBinder.Receiver<Location>, CourseMapContracts.View {
    private static final String TAG = ArActivity.class.getSimpleName();

    /**
     * Request code for the visibility picker; onActivityResult reads its reply only when the
     * result code is 2.
     */
    public static final int REQUEST_CODE_VISIBILITY = 18;
    /**
     * Extra key under which onActivityResult reads the chosen POI ids back as a String array.
     */
    public static final String INTENT_DATA_VISIBILITY = "PoiIdArray";
    public static final int REQUEST_CODE_GOTO = 21;
    public static final String INTENT_DATA_GO_TO = "GotoPoiId";

    private static final boolean ENABLE_DEBUG_LOCATION = false;

    /**
     * Acquired in onCreate through keepsScreenOn and released only in onDestroy through
     * offScreenOn.
     */
    private PowerManager.WakeLock mWakeLock;

    // store
    private ArStore mArStore;

    // view
    private CameraView mCameraPreview;
    private CompassView mCompassView;
    private ProjectionView mProjectionView;
    private PoiBar mPoiBar;
    private PoiDetailsView mPoiDetailsView;
    private CourseMapMessageView mOverlayOfMap;
    private TextView mDebugTvInfo;

    // gps locating...
    private View mGpsLocating;
    private View mChooseCourseView;
    private TextView mCourseTv;

    // state
    private Location mCurrentLocation;
    private Poi mDestinationPoi;
    private DownloadResults mDownloadResults;
    /**
     * Index into the store's course list, used by renderKmlDownloadStatus and hasCourseKml to look
     * up the course; it stays 0 until the course dialog is opened, so the first course is checked
     * until then.
     */
    private int mSelectedCourseIdx;

    // presenter
    private CourseMapPresenter mCourseMapPresenter;

    // courses receiver registered while resumed
    private RxBinder.Receiver<Boolean> mCoursesReceiver;

    // visibility
    private ArrayList<String> mVisibilityPoiArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_camera);

        mCourseMapPresenter = new CourseMapPresenter();
        mVisibilityPoiArray = null;

        mArStore = ArStore.store();

        // keeps the screen on while this activity is alive
        keepsScreenOn();

        CameraLogger.setLogLevel(0);

        // initialize views
        mCameraPreview = findViewById(R.id.camera_view);
        mCompassView = findViewById(R.id.compass_view);
        mCompassView.setLifecycleOwner(this);
        mProjectionView = findViewById(R.id.projection_view);
        // A tap on a projected POI selects it, showing the bar and tracking it on the compass.
        mProjectionView.setPoiListener(poi -> onPoiListener(poi));
        mPoiBar = findViewById(R.id.poi_bar);
        mPoiBar.setActionListener(poi -> onActionShowDetails(poi));
        // The bar stays hidden until a POI is selected.
        mPoiBar.setVisibility(View.GONE);
        mPoiDetailsView = findViewById(R.id.poi_details_view);
        mOverlayOfMap = findViewById(R.id.overlay_of_course_kml);

        // debug
        mDebugTvInfo = findViewById(R.id.tv_info);
        mDebugTvInfo.setVisibility(View.GONE);

        mChooseCourseView = findViewById(R.id.options_multiple_courses);
        mCourseTv = findViewById(R.id.tv_default_course);
        mChooseCourseView.setOnClickListener(v -> popupCourseChoiceDialog());

        // gps loading ..
        mGpsLocating = findViewById(R.id.gps_locating);

        // initialize toolbar
        ImageView actionBack = findViewById(R.id.iv_action_back);
        actionBack.setImageDrawable(IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_back));
        actionBack.setOnClickListener(v -> finish());

        ImageView actionFilter = findViewById(R.id.iv_action_filter);
        actionFilter.setImageDrawable(IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_filter));
        actionFilter.setOnClickListener(v -> onActionFilterVisibility(v));

        ImageView actionGo = findViewById(R.id.iv_action_go);
        actionGo.setImageDrawable(IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_go));
        actionGo.setOnClickListener(v -> onActionGotoVisibility(v));

        ImageView actionListener = findViewById(R.id.iv_options_right_indicator);
        actionListener.setImageDrawable(
                IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_angle_down));

        // initialize presenter
        mCourseMapPresenter.bindView(this);
        // Download results come back asynchronously through renderKmlDownloadStatus.
        mCourseMapPresenter.loadKmlLayers();
    }

    /**
     * The window flag keeps the display on, and the partial wake lock keeps the CPU running; both
     * stay active until the activity is destroyed.
     */
    private void keepsScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "MyApp::MyWakelockTag");
        this.mWakeLock.acquire();
    }

    private void offScreenOn() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The outcome of any permission request arrives in onRequestPermissionsResult, which
        // re-runs actionBasePermissions.
        ArPermissions.checkPermissions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // providers
        mArStore.getCompassProvider().register(mCompassView);
        mArStore.register(mCompassView.receiverOfPoi());
        mArStore.register(mProjectionView);

        // resume
        mArStore.resume();

        // initialize course
        mCoursesReceiver = new RxBinder.Receiver<Boolean>() {
            @Override
            public void onProviderData(Boolean hasCourse) {
                if (hasCourse) {
                    final String defaultCourseName = mArStore.getDefaultCourse();
                    setCourse(defaultCourseName, mArStore.getCourseList().size() > 1);

                    mArStore.stopCoursesProvider(this);
                    if (mCoursesReceiver == this) {
                        mCoursesReceiver = null;
                    }
                }
            }
        };
        mArStore.resumeCoursesProvider(mCoursesReceiver);

        // Runs on every resume, so permissions granted earlier start the camera and location again
        // without a new request.
        actionBasePermissions();
    }

    /**
     * The locating indicator stays visible until onProviderData receives a non-null location.
     */
    private void onLocationPermissionsGranted() {
        mArStore.onLocationPermissionsGranted();

        mArStore.getLocationProvider().register(this);

        mGpsLocating.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The store is paused before its receivers are removed.
        mArStore.pause();

        // disable receivers
        mArStore.stop(mCompassView.receiverOfPoi());
        mArStore.stop(mProjectionView);
        mArStore.getCompassProvider().stop(mCompassView);
        if (mCoursesReceiver != null) {
            mArStore.stopCoursesProvider(mCoursesReceiver);
            mCoursesReceiver = null;
        }

        // gps
        mArStore.getLocationProvider().stop(this);
    }

    @Override
    protected void onDestroy() {
        mCourseMapPresenter.onDestroy();

        super.onDestroy();
        offScreenOn();

        mArStore = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_VISIBILITY == requestCode) {
            // Only result code 2 is handled; any other code, including a cancelled screen, leaves
            // the current filter untouched.
            if (2 == resultCode) {
                // Visibility ==================================
                if (data != null) {
                    // The bar and compass target are cleared before the new filter is applied.
                    mPoiBar.setVisibility(View.GONE);
                    mCompassView.setPoi(null);

                    // A new list is made even when the id array is missing, so the next filter
                    // screen gets an empty list rather than the previous selection.
                    mVisibilityPoiArray = new ArrayList<>();

                    String[] poiIdentities = data.getStringArrayExtra(INTENT_DATA_VISIBILITY);
                    if (poiIdentities != null) {
                        List<String> poiIds = Arrays.asList(poiIdentities);
                        onVisibilityPoiList(poiIds);

                        mVisibilityPoiArray.addAll(poiIds);
                    }
                }
            }
        } else if (REQUEST_CODE_GOTO == requestCode) {
            if (2 == resultCode) {
                // goTo ========================================
                if (data != null) {
                    String poiId = data.getStringExtra(INTENT_DATA_GO_TO);
                    onGotoPoi(poiId);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant arrays are ignored; the permission state is read again for any of the three
        // request codes.
        if (ArPermissions.REQUEST_CODE_CAMERA_AND_LOCATION == requestCode
                || ArPermissions.REQUEST_CODE_CAMERA == requestCode
                || ArPermissions.REQUEST_CODE_LOCATION == requestCode) {
            actionBasePermissions();
        }
    }

    /**
     * Camera and location are handled independently: with only location granted, the locating
     * indicator appears but no preview starts, and with only camera granted the preview runs
     * without location updates.
     */
    private void actionBasePermissions() {
        final boolean hasCameraPermission = ArPermissions.hasCameraPermission(this);
        final boolean hasGpsPermission = ArPermissions.hasLocationPermission(this);

        if (hasCameraPermission && hasGpsPermission) {
            mCameraPreview.setLifecycleOwner(this);
            mCameraPreview.startCameraPreview();

            onLocationPermissionsGranted();
        } else if (hasCameraPermission) {
            mCameraPreview.setLifecycleOwner(this);
            mCameraPreview.startCameraPreview();
        } else if (hasGpsPermission) {
            onLocationPermissionsGranted();
        }
    }

    private void onVisibilityPoiList(List<String> poiIds) {
        mCompassView.doVisibility(poiIds);
        mProjectionView.doVisibility(poiIds);
    }

    private void onGotoPoi(String poiId) {
        mCompassView.doGoto(poiId);
        // The projection view resolves the id to a Poi; if it returns null, the destination is
        // cleared and onPoiListener leaves the bar and compass as they are.
        mDestinationPoi = mProjectionView.doGoto(poiId);
        onPoiListener(mDestinationPoi);

        printDebug();
    }

    private void onActionFilterVisibility(View view) {
        ArVisibilityActivity.startWithResults(this, REQUEST_CODE_VISIBILITY, mVisibilityPoiArray);
    }

    private void onActionGotoVisibility(View view) {
        ArGotoActivity.startWithResults(this, REQUEST_CODE_GOTO, mCurrentLocation);
    }

    /**
     * Switches from the compact bar to the details panel by clearing the selection in the bar, the
     * compass and the projection.
     */
    private void onActionShowDetails(Poi poi) {
        // flat view
        mPoiBar.setVisibility(View.GONE);
        mCompassView.setPoi(null);
        mProjectionView.selectPoiWidget(null);
        // detail view
        mPoiDetailsView.setVisibility(View.VISIBLE);
        HotspotDetails details = mArStore.getHotspotDetails(poi);
        mPoiDetailsView.setPoi(poi, details);
        // open the direction link in an external app
        mPoiDetailsView.setOnDirectionListener(url -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    /**
     * A null POI is ignored, so a failed lookup keeps the current bar and compass state.
     */
    private void onPoiListener(Poi poi) {
        if (poi == null) {
            return;
        }

        // flat view
        mDestinationPoi = poi;
        mPoiBar.setVisibility(View.VISIBLE);
        mPoiBar.setPoi(poi);
        // tracking poi
        mCompassView.setPoi(poi);

        printDebug();
    }

    @Override // receive location provider values
    public void onProviderData(Location location) {
        mCurrentLocation = location;

        // Null locations keep the indicator visible; it hides on the first real fix and is never
        // shown again until location permissions are handled again.
        if (mGpsLocating.getVisibility() == View.VISIBLE) {
            if (mCurrentLocation != null) {
                mGpsLocating.setVisibility(View.GONE);
            }
        }

        printDebug();
        // The bar is notified on every update, including null locations.
        mPoiBar.updateLocation();
    }

    /**
     * When the chooser is hidden, the label text is not updated.
     */
    private void setCourse(String defaultCourseName, boolean visibility) {
        if (!visibility) {
            mChooseCourseView.setVisibility(View.GONE);
        } else {
            mChooseCourseView.setVisibility(View.VISIBLE);
            mCourseTv.setText(defaultCourseName);
        }
    }

    private AlertDialog initCourseChoiceDialog() {
        final String currentCourseName = mArStore.getDefaultCourse();
        final List<String> currentCourseList = mArStore.getCourseList();
        // indexOf yields -1 when the default course is not in the list, and that value is what the
        // dialog receives as its selected index.
        mSelectedCourseIdx = currentCourseList.indexOf(currentCourseName);

        SingleChoiceDialogBuilder dialogBuilder = new SingleChoiceDialogBuilder()
                .setTitle(getString(R.string.ar_multiple_course_title))
                .setSelectedIdx(mSelectedCourseIdx)
                .setItemLayoutResId(R.layout.item_course_of_dialog)
                .setItemLayoutTextResId(R.id.item_tv)
                .setItemLayoutSelectedViewResId(R.id.selected_iv)
                .setItemList(currentCourseList)
                .setOnSingleChoiceListener((dialog, which) -> {
                    mSelectedCourseIdx = which;
                    String checkedItem = currentCourseList.get(which);
                    // Compares against the label text rather than the index, so picking the course
                    // already shown only closes the dialog.
                    if (!checkedItem.equals(mCourseTv.getText().toString())) {

                        changeDefaultCourse(checkedItem);
                    }

                    dialog.dismiss();
                });

        return dialogBuilder.build(this);
    }

    private void popupCourseChoiceDialog() {
        initCourseChoiceDialog().show();
    }

    /**
     * The views are reset and the label changes at once, but the store switches only when the KML
     * is already downloaded; otherwise the switch happens when renderKmlDownloadStatus later sees
     * Success for the selected course.
     */
    private void changeDefaultCourse(final String titleName) {
        // reset the compass and projection views
        mCompassView.reset();
        mProjectionView.reset();
        // just update the ui
        setCourse(titleName, true);
        // switch to the new course only when its kml is available
        final boolean visibility = hasCourseKml();
        if (visibility) {
            mArStore.switchCourse(titleName);
        }
    }

    @Override
    public void renderKmlDownloadStatus(DownloadResults results) {
        // Cached so hasCourseKml can check the same results later.
        mDownloadResults = results;

        ConfigEntity.CourseEntity entity = mArStore.getCourse(mSelectedCourseIdx);
        // With no results, hasCourseKml will return false, so a course found here only gets its
        // views reset and label set, without a store switch; with no course at the index, only the
        // overlay is hidden.
        if (mDownloadResults == null || entity == null) {
            mOverlayOfMap.setVisibility(View.GONE);

            if (entity != null) {
                changeDefaultCourse(entity.getName());
            }
            return;
        }

        Status status = mDownloadResults.getStatus(entity);
        // A course missing from the results leaves the overlay as it is.
        if (status == null) {
            return;
        }

        if (Status.Downloading == status) {
            mOverlayOfMap.startLoading();
        } else if (Status.Success == status) {
            mOverlayOfMap.setVisibility(View.GONE);
            changeDefaultCourse(entity.getName());
        } else if (Status.Failed == status) {
            // The retry action asks the presenter to download this course's KML again; its result
            // arrives back here.
            mOverlayOfMap.setMessage(R.string.course_kml_download_error, v -> mCourseMapPresenter.retryDownloadKml(entity));
        } else {
            mOverlayOfMap.setMessage(R.string.course_kml_not_available);
        }

    }

    /**
     * True only when the course at mSelectedCourseIdx has status Success in the last download
     * results; no results, no course or any other status gives false.
     */
    private boolean hasCourseKml() {
        ConfigEntity.CourseEntity entity = mArStore.getCourse(mSelectedCourseIdx);
        if (mDownloadResults == null || entity == null) {
            return false;
        }

        Status status = mDownloadResults.getStatus(entity);
        if (status == null) {
            return false;
        }

        if (Status.Success == status) {
            return true;
        }

        return false;
    }

    private void printDebug() {
    }

}
