/*
 * Shows an offline notice as a snackbar whenever an OfflineEvent arrives on RxBus while the
 * fragment is resumed. The snackbar is anchored to the view that HomeActivity supplies. The
 * observer is built once in onCreate, and each onResume subscribes it until the next pause.
 * onPause dismisses any snackbar and resets the show time. A filter drops events that arrive
 * within the configured interval after a snackbar was shown, so a burst of events shows one
 * notice. The fragment arguments are also logged through FlurryManager when the fragment is
 * created.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common;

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
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.snackbar.TSnackbar;
import com.trello.rxlifecycle.android.FragmentEvent;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class BaseEventFragment extends RxFragment {

    private static final String TAG = "BaseEventFragment";

    private Observer<OfflineEvent> mOfflineObserver;

    /**
     * Set only when attached to a HomeActivity; while it is null, showOfflineInfo shows nothing.
     */
    private View mSnackBarAnchor;

    private TSnackbar mSnackbar;

    /**
     * When the last snackbar was shown; null means none, which lets the next event through the
     * filter.
     */
    private DateTime mSnackbarShowTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomeActivity) {
            mSnackBarAnchor = ((HomeActivity) activity).getSnackBarAnchor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any onResume, so every subscription reuses this one observer.
        initObservers();
        FlurryManager.logFlurryEvent(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes on every resume. The subscription ends at pause, so each pause and resume
        // cycle keeps a single subscription.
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

    private void initObservers() {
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
            public void onNext(OfflineEvent event) {
                showOfflineInfo();
            }
        };
    }

    @SuppressWarnings(value = { "unchecked" })
    private void registerOfflineEvent() {
        final int interval = getResources().getInteger(R.integer.snackbar_display_interval);
        // The subscription ends at PAUSE, or earlier at DESTROY_VIEW through bindOnUI, and events
        // are delivered on the main thread.
        bindOnUI(RxBus.receive(OfflineEvent.class))
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .filter(new Func1<OfflineEvent, Boolean>() {
                    @Override
                    public Boolean call(OfflineEvent offlineEvent) {
                        // Passes when no show time is recorded or the window has expired, e.g.
                        // with an interval of 5 and a snackbar shown at t=0s, an event at t=3s is
                        // dropped and one at t=6s shows a new snackbar.
                        return !(null != mSnackbarShowTime && mSnackbarShowTime.plusSeconds(interval).isAfterNow());
                    }
                })
                .subscribe(mOfflineObserver);
    }

    private void showOfflineInfo() {
        // The previous snackbar is removed first, so at most one is held in mSnackbar.
        clearSnackBar();
        if (mSnackBarAnchor != null) {
            // Recorded only when a snackbar is actually shown, so without an anchor the filter
            // never throttles.
            mSnackbarShowTime = DateTime.now();
            mSnackbar = createSnackbar();
            mSnackbar.show();
        }
    }

    private TSnackbar createSnackbar() {
        Resources resources = getResources();
        final int textColor = resources.getColor(R.color.snack_bar_text_color);
        final int iconSize = resources.getDimensionPixelSize(R.dimen.snackbar_icon_size);

        return TSnackbar.make(mSnackBarAnchor, R.string.offline_info, 0)
                .setTextColor(textColor)
                .setBackgroundResource(R.drawable.snack_bar_background)
                .addIcon(R.drawable.network_error, iconSize);
    }

    private void clearSnackBar() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar.cancel();
            mSnackbar = null;
        }
        // Reset even with no snackbar, so the first event after the next resume shows at once.
        mSnackbarShowTime = null;
    }

    /**
     * Unlike SwipeRefreshFragment's version, this ends the stream at DESTROY_VIEW rather than
     * through bindToLifecycle.
     */
    protected<T> Observable<T> bindOnUI(Observable<T> o) {
        return o.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
