/*
 * Base class for module screens that warns about lost connectivity with a snackbar. onAttach takes
 * the snackbar anchor from a HomeActivity host, and onCreate builds the OfflineEvent observer and
 * logs an analytics event with the arguments. On each onResume it subscribes to OfflineEvent on
 * RxBus through bindOnUI, with a filter that throttles events by mSnackbarShowTime. onPause
 * cancels any visible snackbar and resets that time. The filter and showOfflineInfo share that
 * timestamp, so at most one snackbar is shown per interval.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FlurryManager;
import com.pelvivio.endurance.spectatorapp.utils.events.OfflineEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.snackbar.TSnackbar;

import org.joda.time.DateTime;

import rx.Observer;
import rx.functions.Func1;

public class ModuleFragment extends ProgressFragment {
    private static final String TAG = "ModuleFragment";

    private DateTime mSnackbarShowTime;

    private View mSnackBarAnchor;
    private TSnackbar mSnackbar;

    private Observer<OfflineEvent> mOfflineObserver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other host the anchor stays null and showOfflineInfo never shows anything.
        if(activity instanceof HomeActivity){
            mSnackBarAnchor = ((HomeActivity) activity).getSnackBarAnchor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initObservers();
        FlurryManager.logFlurryEvent(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        registerOfflineEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearSnackBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initObservers(){
        mOfflineObserver = new Observer<OfflineEvent>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, OfflineEvent.class.getSimpleName() + " Subscription is complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, OfflineEvent.class.getSimpleName(), e);
            }

            @Override
            public void onNext(OfflineEvent offlineEvent) {
                showOfflineInfo();
            }
        };
    }

    private void registerOfflineEvent(){
        // Minimum number of seconds between two offline snackbars.
        final int interval = getResources().getInteger(R.integer.snackbar_display_interval);
        bindOnUI(RxBus.receive(OfflineEvent.class)).filter(new Func1<OfflineEvent, Boolean>() {
            @Override
            public Boolean call(OfflineEvent offlineEvent) {
                // The event passes if nothing was shown since the last pause, or if the interval
                // has elapsed. With interval 10 and a snackbar shown at time t, an event at t+5s
                // is dropped (t+10s is still after now), while one at t+10s or later passes.
                if(mSnackbarShowTime == null ||
                        !mSnackbarShowTime.plusSeconds(interval).isAfterNow()) {
                    return true;
                }
                return false;
            }
        }).subscribe(mOfflineObserver);
    }

    private void showOfflineInfo(){
        // Only one SnackBar is shown at a time
        if((mSnackbar != null && mSnackbar.isShown()) || mSnackBarAnchor == null){
            return;
        }
        // The time is recorded before showing, so the filter measures the interval from this
        // moment.
        mSnackbarShowTime = DateTime.now();
        (mSnackbar = createSnackbar()).show();
    }

    /**
     * Builds the offline snackbar on the anchor with the configured text colour, background and
     * network-error icon.
     */
    private TSnackbar createSnackbar(){
        final Resources resources = getResources();
        final int textColor = resources.getColor(R.color.snack_bar_text_color);
        int iconSize = resources.getDimensionPixelSize(R.dimen.snackbar_icon_size);
        int duration = 0;
        return TSnackbar.make(mSnackBarAnchor,
                R.string.offline_info, duration)
                .setTextColor(textColor)
                .setBackgroundResource(R.drawable.snack_bar_background)
                .addIcon(R.drawable.network_error, iconSize);
    }

    private void clearSnackBar(){
        if(mSnackbar != null){
            mSnackbar.cancel();
            mSnackbar = null;
        }
        // Resetting the time lets the first offline event after the next resume show at once.
        mSnackbarShowTime = null;
    }
}
