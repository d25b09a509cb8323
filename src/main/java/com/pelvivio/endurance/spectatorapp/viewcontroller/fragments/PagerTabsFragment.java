/*
 * Shows a tabbed view pager whose first page can be chosen by a title passed in the arguments, and
 * warns about lost connectivity with a snackbar. A subscription to offline events from the
 * app-wide bus is opened in onCreate and reopened in onStart or onResume whenever onStop has
 * cleared it. Events pass a time throttle, a 200 ms debounce and a switch to the main thread
 * before showOfflineInfo builds and shows the snackbar under an anchor taken from the host
 * activity. onStop cancels the subscription and the snackbar and resets the throttle, so the
 * warning can show again at once after a restart.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.FlurryManager;
import com.pelvivio.endurance.spectatorapp.utils.events.OfflineEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.snackbar.TSnackbar;
import com.blunderer.materialdesignlibrary.fragments.ViewPagerWithTabsFragment;
import com.blunderer.materialdesignlibrary.models.ViewPagerItem;
import com.blunderer.materialdesignlibrary.views.PagerSlidingTabStrip;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public abstract class PagerTabsFragment extends ViewPagerWithTabsFragment {
    private static final String TAG = "PagerTabsFragment";

    /**
     * Argument key whose string value is compared, ignoring case, with page titles to pick the
     * starting page.
     */
    public static final String SELECTED_TAB = "SelectedTab";
    /**
     * Null means no live offline subscription; onStart and onResume test this to decide whether to
     * subscribe again.
     */
    private Subscription mOfflineSubscription;
    private TSnackbar mSnackbar;
    private View mSnackBarAnchor;
    /**
     * Moment the last snackbar was shown; the event filter measures the throttle window from it,
     * and null lets the next event through.
     */
    private DateTime mSnackbarShowTime;

    @Override
    protected void setCustomTabsStyle(PagerSlidingTabStrip ps) {
        // Tweaks for tab strip

        ps.setIndicatorColor(Configuration.getThemeColor(getActivity()));
        // Indicator height, indicator padding and underline height all come from dimension
        // resources, so the look can change without touching code.
        ps.setIndicatorHeight(getResources()
                .getDimensionPixelSize(R.dimen.tab_indicator_Height));
        ps.setIndicatorPadding(getResources()
                .getDimensionPixelSize(R.dimen.tab_indicator_padding));
        ps.setUnderlineColor(Color.WHITE);

        ps.setUnderlineHeight(getResources()
                .getDimensionPixelSize(R.dimen.tab_underline_Height));
    }

    protected boolean isShowTabs() {
        return true;
    }

    @Override
    protected boolean expandTabs() {
        return true;
    }

    @Override
    public int defaultViewPagerPageSelectedPosition() {
        return getDefaultIndex();
    }

    private int getDefaultIndex() {
        // Falls back to whatever page the pager shows now when there are no arguments, no tab
        // title or no pages.
        int index = mViewPager.getCurrentItem();

        Bundle _arguments = getArguments();

        if (_arguments != null && !_arguments.isEmpty()) {
            final String selectedTab = _arguments.getString(SELECTED_TAB);

            if (TextUtils.isEmpty(selectedTab)) {
                return index;
            }

            List<ViewPagerItem> items = getViewPagerHandler().getViewPagerItems();

            if (items.isEmpty()) {
                return index;
            }

            // The loop does not stop at the first hit, so the last matching title wins: with
            // titles Map, Results, map and argument MAP the index is 2.
            for (int i = 0; i < items.size(); i++) {
                String title = items.get(i).getTitle();

                if (selectedTab.equalsIgnoreCase(title)) {
                    index = i;
                }
            }
        }
        return index;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The anchor is only set under HomeActivity; in any other host it stays null and
        // showOfflineInfo never shows anything.
        if (activity instanceof HomeActivity) {
            mSnackBarAnchor = ((HomeActivity) activity).getSnackBarAnchor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here means the onStart check finds a live subscription the first time and
        // does not open a second one.
        registerSubscriptions();

        FlurryManager.logFlurryEvent(getArguments());
    }

    @Override
    public void onStart() {
        super.onStart();
        // After onStop has nulled the field, coming back to the screen opens a fresh subscription
        // here.
        if (mOfflineSubscription == null) {
            registerSubscriptions();
        }

        // Subclasses can override isShowTabs to hide the tab strip while keeping the pager.
        mViewPagerTabs.setVisibility(isShowTabs() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOfflineSubscription == null) {
            registerSubscriptions();
        }
    }

    @Override
    public void onStop() {
        // Unsubscribing before super.onStop means no offline event can try to show a snackbar once
        // the fragment is stopped.
        unregisterSubscriptions();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void registerSubscriptions() {
        // Read as seconds by the filter below.
        final int interval = getResources().getInteger(R.integer.snackbar_display_interval);
        mOfflineSubscription = RxBus.getDefault().toObserverable(OfflineEvent.class)
                .filter(new Func1<OfflineEvent, Boolean>() {
                    @Override
                    public Boolean call(OfflineEvent offlineEvent) {
                        // Drops events inside the throttle window: if the resource is 30 and the
                        // snackbar showed at 10:00:00, an event at 10:00:20 is dropped and one at
                        // 10:00:31 passes.
                        if (mSnackbarShowTime != null
                                && mSnackbarShowTime.plusSeconds(interval).isAfterNow()) {
                            return false;
                        }
                        return true;
                    }
                })
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OfflineEvent>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, OfflineEvent.class.getSimpleName() + " Subscription is complete");
                    }

                    @Override
                    public void onError(Throwable th) {
                        Log.d(TAG, OfflineEvent.class.getSimpleName(), th);
                    }

                    @Override
                    public void onNext(OfflineEvent offlineEvent) {
                        showOfflineInfo();
                    }
                });
    }

    private void showOfflineInfo() {
        // A snackbar that is still visible is left alone instead of being stacked with a new one.
        if (mSnackbar == null || !mSnackbar.isShown()) {
            if (mSnackBarAnchor != null) {
                // The time is recorded only when a snackbar is really shown, so with no anchor the
                // throttle never starts.
                mSnackbarShowTime = DateTime.now();
                mSnackbar = createSnackbar();
                mSnackbar.show();
            }
        }
    }

    private TSnackbar createSnackbar() {
        Resources res = getResources();
        int textColor = res.getColor(R.color.snack_bar_text_color);
        int iconSize = res.getDimensionPixelSize(R.dimen.snackbar_icon_size);
        return TSnackbar.make(mSnackBarAnchor, R.string.offline_info, 0)
                .setTextColor(textColor)
                .setBackgroundResource(R.drawable.snack_bar_background)
                .addIcon(R.drawable.network_error, iconSize);
    }

    private void unregisterSubscriptions() {
        // The field is nulled only when a live subscription is torn down here.
        if (mOfflineSubscription != null && !mOfflineSubscription.isUnsubscribed()) {
            mOfflineSubscription.unsubscribe();
            mOfflineSubscription = null;
        }
        clearSnackBar();
    }

    private void clearSnackBar() {
        if (mSnackbar != null) {
            mSnackbar.cancel();
            mSnackbar = null;
        }
        // Clearing the time restarts the throttle, so the first offline event after the fragment
        // returns is shown without waiting.
        mSnackbarShowTime = null;
    }
}
