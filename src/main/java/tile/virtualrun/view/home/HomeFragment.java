/*
 * Home screen of the virtual run: it shows the event countdown, a GPS indicator and race cards,
 * and turns card clicks into start, restart or submit calls on HomePresenter. onAttach clears a
 * stale running race and creates the presenter. onStart binds the presenter and starts the
 * countdown over the configured event dates. onResume refreshes the registration views, then
 * prompts for login, fetches event races remotely or loads the local list. Loaded races fill the
 * adapter and, while the countdown reports its started state, begin the location-permission and
 * GPS flow. Countdown state changes set the GPS indicator's visibility and the card state.
 */
package tile.virtualrun.view.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pelvirel.app.event.EventConfig;
import pelvirel.widgets.DialogFactory;
import pelvirel.widgets.ProgressDialogFactory;
import pelvirel.widgets.recyclerview.RecyclerListFactory;
import pelvirel.widgets.recyclerview.RecyclerViewDecorator;
import pelvirel.widgets.recyclerview.RecyclerViewHolderFactoryAdapter;

import arch.component.logger.MobileLog;
import arch.mvp.FragmentMvp;
import arch.tracking.core.data.Workout;

import java.util.List;

import tile.virtualrun.FlurryAnalytics;
import tile.virtualrun.R;
import tile.virtualrun.VirtualRunConfig;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.pojo.Race;
import tile.virtualrun.service.VirtualEventStorage;
import tile.virtualrun.view.AbsRaceTimeView;
import tile.virtualrun.view.GpsSignalWidget;
import tile.virtualrun.view.RaceTimeState;
import tile.virtualrun.view.RaceTimeWidget;
import tile.virtualrun.view.dialog.SubmitDialog;
import tile.virtualrun.view.home.adapter.RaceCardState;
import tile.virtualrun.view.home.adapter.RaceCardViewHolder;
import tile.virtualrun.view.home.adapter.RaceCardViewHolderFactory;
import tile.virtualrun.view.home.contract.HomeContract;
import tile.virtualrun.view.home.contract.HomePresenter;
import tile.virtualrun.view.run.RunActivity;

public class HomeFragment extends Fragment implements HomeContract.View,
        AbsRaceTimeView.StateListener {
    /**
     * Class used as the log tag.
     */
    private static final Class<HomeFragment> TAG = HomeFragment.class;

    public static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the location request.
     */
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 250;

    /**
     * Adapter created in onViewCreated; its click callback is onRaceClick, and onRacesLoaded
     * replaces its data.
     */
    private RecyclerListFactory<Race, RaceCardViewHolder> mRaceAdapter;
    private RaceTimeWidget mRaceTimeWidget;
    private GpsSignalWidget mGpsSignalWidget;
    private HomePresenter mHomePresenter;
    /**
     * Holds at most one progress dialog; showLoading dismisses it before replacing or clearing it.
     */
    private AlertDialog mProgressDialog;

    /**
     * The same instance that is passed to the card view-holder factory, so onStateChanged can push
     * the countdown state into the cards through the adapter.
     */
    private RaceCardState mRaceTimeState;

    /*****************************************************************************/
    /************************** Fragment LifeCycle *******************************/
    /*****************************************************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A race left marked as running is cleared when the home screen attaches, unless the
        // workout service still has its run. onStartRace saves a new one.
        if (!HomePresenter.hasLiveRun()) {
            VirtualEventStorage.clearRunningRace();
        }
        // Created after the cleanup above; it is bound to this view in onStart and again in
        // onResume.
        mHomePresenter = FragmentMvp.of(this).create(HomePresenter.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vr_fragment_home_virtual_run, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRaceTimeWidget = (RaceTimeWidget) view.findViewById(R.id.race_count_down);
        mRaceTimeWidget.setStateListener(this);

        mGpsSignalWidget = (GpsSignalWidget) view.findViewById(R.id.race_gps_signal);
        // Hidden until a countdown state or a loaded race list shows it.
        setVisibleOfGpsSignalView(false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerViewDecorator.addVerticalDivider(getContext(), recyclerView, R.drawable.vr_divider_race_card);
        // The assignment inside the call stores the card state that onStateChanged later updates.
        mRaceAdapter = RecyclerViewHolderFactoryAdapter.createListAdapter(RaceCardViewHolderFactory.newInstance(mRaceTimeState = new RaceCardState()),
                this::onRaceClick);
        recyclerView.setAdapter(mRaceAdapter);
    }

    private void onRaceClick(int action, Race race) {
        MobileLog.d(HomeFragment.class, "onRaceClick action=" + action + ", race=" + race);
        // Actions: 0 start, 1 restart, 2 submit results
        if (0 == action) {
            FlurryAnalytics.logStartRun();
            onStartRace(race);
        } else if (1 == action) {
            FlurryAnalytics.logRestartRun();
            onRestartRace(race);
        } else if (2 == action) {
            onSubmitRace(race);
        }
    }

    /**
     * The race is saved as running before the permission check. Without the location permission
     * only the save happens and the presenter is not asked to start; the permission request runs
     * from actionPreStartWorkout instead.
     */
    private void onStartRace(Race race) {
        VirtualEventStorage.saveRunningRace(race);
        if (ContextCompat.checkSelfPermission(getActivity(), PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mHomePresenter.startRace(race);
        }
    }

    /**
     * A restart takes exactly the same save-and-start path as a first start.
     */
    private void onRestartRace(Race race) {
        onStartRace(race);
    }

    /**
     * The progress dialog opened here is closed in onRaceResultsSubmittedCallback, on success or
     * error.
     */
    private void onSubmitRace(Race race) {
        showLoading(true);
        mHomePresenter.submitResults(race);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHomePresenter.bindView(this);

        // The countdown runs only between onStart and onStop; its state changes arrive in
        // onStateChanged.
        mRaceTimeWidget.start(VirtualRunConfig.getDefault().getEventStartDate(),
                VirtualRunConfig.getDefault().getEventEndDate());
    }

    @Override
    public void onStop() {
        // Stops the countdown and cancels the presenter's workout before the fragment stops.
        mRaceTimeWidget.stop();
        mHomePresenter.cancelWorkout();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHomePresenter.bindView(this);
        updateViews();
        // The branches are exclusive. Without a user, only the login prompt shows. A user with a
        // null or empty race list gets both registration views hidden and a remote fetch.
        // Otherwise the local list loads.
        if (!EventConfig.getDefaultConfig().hasUser() && null != getActivity()) {
            showLoginPrompt(getActivity());
        } else if (EventConfig.getDefaultConfig().getUserRaces() == null ||
                EventConfig.getDefaultConfig().getUserRaces().size() == 0) {
            View view1 = getView().findViewById(R.id.view_registered);
            View view2 = getView().findViewById(R.id.tv_not_registered);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            loadRemoteEventRaces();
        } else {
            loadLocalRaces();
        }
    }

    private void loadRemoteEventRaces() {
        MobileLog.i(TAG, "loadRemoteEventRaces()");
        showLoading(true, getString(R.string.vr_run_results_loading));
        VirtualRunTile.getEventRaceService().loadEventRaces(this::onRemoteEventRacesLoaded);
    }

    /**
     * The callback can arrive after the view is gone, hence the null check. On failure both
     * registration views stay hidden and no list is loaded.
     */
    private void onRemoteEventRacesLoaded(boolean success) {
        MobileLog.i(TAG, "onRemoteEventRacesLoaded() " + success);
        showLoading(false);
        if (null == getView()) {
            return;
        }
        if (success) {
            View view1 = getView().findViewById(R.id.view_registered);
            View view2 = getView().findViewById(R.id.tv_not_registered);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            loadLocalRaces();
        }
    }

    private void loadLocalRaces() {
        mHomePresenter.loadRaceList();
    }

    /**
     * Visibility table: a user with virtual run enabled sees view_registered only; a user without
     * it sees tv_not_registered only; no user hides both.
     */
    private void updateViews() {
        boolean hasUser = EventConfig.getDefaultConfig().hasUser();
        boolean hasVR = EventConfig.getDefaultConfig().hasVirtualRunEnabled();

        View view1 = getView().findViewById(R.id.view_registered);
        View view2 = getView().findViewById(R.id.tv_not_registered);

        view1.setVisibility(hasUser && hasVR ? View.VISIBLE : View.GONE);
        view2.setVisibility(!hasUser || hasVR ? View.GONE : View.VISIBLE);
    }

    private void actionPreStartWorkout(Activity act) {
        // Only while the race is running
        if (null == act || null == mRaceTimeWidget || RaceTimeState.STARTED != mRaceTimeWidget.getState()) {
            return;
        }

        // When granted, the GPS indicator gets status 1 before the presenter's pre-start. When not
        // granted, a rationale dialog appears if the system asks for one; otherwise the permission
        // is requested directly.
        if (ContextCompat.checkSelfPermission(act, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            MobileLog.i(TAG, "Permission of GPS granted.");
            onGpsPermission(true);
            // Prepare GPS
            mHomePresenter.preStartWorkout();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(act, PERMISSION_LOCATION)) {
            showLocationPermissionRationale(act);
        } else {
            requestLocationPermission();
        }
    }

    private void showLocationPermissionRationale(Activity act) {
        if (null == act) {
            return;
        }
        // The positive button requests the permission; the negative one gives the GPS indicator
        // status 0 without requesting.
        new AlertDialog.Builder(act)
                .setTitle(R.string.vr_permission_dialog_location_title)
                .setMessage(getString(R.string.vr_permission_dialog_location_message, getString(R.string.vr_app_name)))
                .setPositiveButton(R.string.vr_permission_dialog_ok,
                        (dialog, which) -> {
                            requestLocationPermission();
                        })
                .setNegativeButton(R.string.vr_permission_dialog_not_now,
                        (dialog, which) -> {
                            MobileLog.i(TAG, "Permission of GPS not allowed.");
                            onGpsPermission(false);
                        })
                .create()
                .show();
    }

    private void requestLocationPermission() {
        requestPermissions(new String[]{PERMISSION_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
    }

    /**
     * Passes status 1 for granted and 0 for denied to the GPS widget.
     */
    private void onGpsPermission(boolean granted) {
        mGpsSignalWidget.onGpsSignalStatus(granted ? 1 : 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_CODE_LOCATION_PERMISSION == requestCode) {
            // An empty result array, as when the request is interrupted, counts as a denial. A
            // grant reruns actionPreStartWorkout, which checks the permission and the countdown
            // state again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                actionPreStartWorkout(getActivity());
            } else {
                onGpsPermission(false);
            }
        }
    }

    private void setVisibleOfGpsSignalView(boolean visible) {
        mGpsSignalWidget.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showLoginPrompt(Activity act) {
        if (null == act) {
            return;
        }
        // The dialog's only button calls the activity's onBackPressed, leaving the screen.
        new AlertDialog.Builder(act)
                .setTitle(R.string.vr_tile_virtual_event_name)
                .setMessage(R.string.vr_virtual_event_not_login)
                .setPositiveButton(R.string.vr_permission_dialog_ok, (dialog, which) -> act.onBackPressed())
                .create()
                .show();
    }

    /*****************************************************************************/
    /********************** AbsRaceTimeView StateListener ************************/
    /*****************************************************************************/
    @Override
    public void onStateChanged(int state) {
        // The GPS indicator hides for countdown states 0 and 3 and shows for every other state.
        setVisibleOfGpsSignalView(!(3 == state || 0 == state));

        // Forwards the state to the shared card state, which updates the cards through the
        // adapter.
        mRaceTimeState.setRaceTimeState(mRaceAdapter, state);
    }

    /*****************************************************************************/
    /***************************** HomeContract View *****************************/
    /*****************************************************************************/
    private void showLoading(boolean show) {
        // Shows or hides the progress dialog without a message.
        showLoading(show, null);
    }

    private void showLoading(boolean show, String loadingMsg) {
        // A show only acts while resumed. A hide closes the current dialog while attached, paused
        // or not; once detached, the dialog went with the activity's window.
        if (show) {
            if (isResumed() && null != getContext()) {
                // The new dialog replaces any earlier one held in mProgressDialog after closing
                // it.
                if (null != mProgressDialog) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = ProgressDialogFactory.setupDialog(getContext(),
                        R.layout.vr_layout_progress_submit_results,
                        R.id.tv_progress,
                        loadingMsg);
                mProgressDialog.show();
            }
        } else if (null != mProgressDialog && null != getContext()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onGpsSignalStatus(int gpsStatus) {
        mGpsSignalWidget.onGpsSignalStatus(gpsStatus);
    }

    @Override
    public void onRaceStarted(Workout raceWorkout, String raceName, String raceId) {
        // Opens the run screen for the started race and finishes the host activity, so the home
        // screen does not stay behind it.
        RunActivity.start(getContext(), raceWorkout, raceName, raceId);
        getActivity().finish();
    }

    @Override
    public void onRacesLoaded(List<Race> races) {
        // State 3 (ended) or an empty list hides the GPS indicator and skips the permission flow.
        // With races and state 2, the indicator shows and actionPreStartWorkout runs; that method
        // itself only proceeds when the state is STARTED.
        int timerState = mRaceTimeWidget.getState();
        boolean raceEnded = (3 == timerState);
        boolean noRaces = races.isEmpty();

        if (!noRaces && !raceEnded) {
            setVisibleOfGpsSignalView((2 == timerState));
            actionPreStartWorkout(getActivity());
        } else {
            setVisibleOfGpsSignalView(false);
        }

        // The list data is set after the permission flow has been started, then the registration
        // views are refreshed.
        mRaceAdapter.setDataList(races);
        updateViews();
    }

    @Override
    public void onRaceResultsSubmittedCallback(int runId, String errorMsg) {
        // A null or empty errorMsg means success: the list reloads to reflect the submission and
        // the confirmation dialog opens for the run id.
        if (TextUtils.isEmpty(errorMsg)) {
            loadLocalRaces();
            FragmentManager fm = getFragmentManager();
            SubmitDialog.newInstance(runId).show(fm, "FragmentManager.SubmitDialog");
        } else {
            // On error the message is formatted into an alert whose button just closes it.
            String message = String.format(getString(R.string.vr_run_results_submit_error_null_race), errorMsg);
            DialogFactory.createDialogBuilder(getContext(), message, R.string.vr_run_results_submit_all_success,
                    ((dialog, which) -> {
                        dialog.dismiss();
                    }))
                    .create()
                    .show();
        }
        // The loading dialog opened by onSubmitRace closes in both branches.
        showLoading(false);
    }
}
