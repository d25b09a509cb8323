/*
 * Shows the leaderboard results for one split, given as a serialized argument, in a list that has
 * an empty view and pull-to-refresh. The adapter's data source merges three triggers into one
 * stream: pull-to-refresh, an automatic refresh on every START when LeaderBoardManager reports
 * this page's split as the displayed one, and filter changes. Each trigger starts
 * LeaderBoardManager.loadResults for the split. The refresh indicator is shown by postRefresh or
 * by the user's pull, and it is hidden through Handler messages when a load ends. Loads stop at
 * STOP and the whole stream stops at DESTROY.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.LeaderBoardManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.RoutesEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.RxModelAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.LeaderBoardItemInfo;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EmptyRecyclerView;
import com.jakewharton.rxbinding.support.v4.widget.RxSwipeRefreshLayout;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class LeaderBoardPagerItemFragment extends ProgressFragment {

    public static final String KEY_DISPLAY_SPLIT
            = "key_display_split";

    /**
     * What codes for mHandler: REFRESH_START shows the refresh indicator and REFRESH_END hides it.
     */
    private static final int REFRESH_START = 1003;

    private static final int REFRESH_END = 1004;

    private RxModelAdapter<LeaderBoardItemInfo> mAdapter;

    private SwipeRefreshLayout mRefresh;

    private RoutesEntity.LocationsEntity mDisplaySplit;

    /**
     * Built with only a Callback, so it is bound to the looper of the thread that constructs the
     * fragment. startRefresh and endRefresh therefore queue indicator changes on that thread
     * instead of running them in the caller.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {

                case REFRESH_START:
                    showRefresh();
                    break;
                case REFRESH_END:
                    hideRefresh();
                    break;
                default:
                    return false;
            }

            return true;
        }
    });

    private void startRefresh() {
        Message message = new Message();
        message.what = REFRESH_START;
        mHandler.sendMessage(message);
    }

    private void endRefresh() {
        Message message = new Message();
        message.what = REFRESH_END;
        mHandler.sendMessage(message);
    }

    private void hideRefresh() {
        // The isRefreshing checks make repeated show or hide messages do nothing.
        if (mRefresh != null && mRefresh.isRefreshing()) {
            mRefresh.setRefreshing(false);
        }

    }

    private void showRefresh() {
        if (mRefresh != null && !mRefresh.isRefreshing()) {
            mRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initArgs();
    }

    private void initArgs() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // If the argument is missing, mDisplaySplit stays null, and splitSelected's filter then
        // rejects every emission.
        mDisplaySplit = (RoutesEntity.LocationsEntity) args.getSerializable(KEY_DISPLAY_SPLIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_leader_board_pager_item, container, false);

        initUI(root);

        return root;
    }

    private void initUI(View root) {
        mRefresh = (SwipeRefreshLayout) root.findViewById(R.id.leader_board_refresh);
        mRefresh.setColorSchemeColors(ConfigurationManager.getThemeColor());

        EmptyRecyclerView results = (EmptyRecyclerView) root.findViewById(R.id.leader_board_results);
        results.setEmptyView(root.findViewById(R.id.empty_view));

        // Must run after mRefresh is assigned, because createDataSource passes mRefresh to
        // RxSwipeRefreshLayout.refreshes when it builds the stream.
        mAdapter = createAdapter();

        results.setAdapter(mAdapter);
    }

    private RxModelAdapter<LeaderBoardItemInfo> createAdapter() {
        return new RxModelAdapter<>(
                createDataSource(), R.layout.leader_board_result_list_item);
    }

    private Observable<Void> splitSelected() {
        return LeaderBoardManager
                .loadDisplaySplit()
                .filter(new Func1<RoutesEntity.LocationsEntity, Boolean>() {
                    @Override
                    public Boolean call(RoutesEntity.LocationsEntity split) {
                        // Drops the event while a refresh is already showing, so loads don't
                        // stack. It passes only when the displayed split's id equals this page's
                        // split id.
                        if (isRefreshing()
                                || split == null
                                || mDisplaySplit == null) {
                            return false;
                        }
                        return split.getId() == mDisplaySplit.getId();
                    }
                })
                .flatMap(new Func1<RoutesEntity.LocationsEntity, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(RoutesEntity.LocationsEntity split) {
                        return postRefresh();
                    }
                });
    }

    private Observable<Void> autoRefresh() {
        return onLifeEvent(FragmentEvent.START)
                .switchMap(new Func1<FragmentEvent, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(FragmentEvent event) {
                        return splitSelected();
                    }
                });
    }

    private Observable<Void> postRefresh() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // Show the refresh indicator as if the user had pulled to refresh, then emit
                mRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding and then showing restarts the indicator. The trigger is emitted
                        // only after the indicator is visible, from inside the Runnable posted to
                        // the view.
                        hideRefresh();
                        showRefresh();
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    private Observable<List<LeaderBoardItemInfo>> createDataSource() {
        // Every trigger emits one value, and flatMap turns each into a fresh load of the split's
        // results.
        return Observable.merge(
                RxSwipeRefreshLayout.refreshes(mRefresh),
                autoRefresh(),
                LeaderBoardManager.filterChanges())
                .flatMap(new Func1<Void, Observable<List<LeaderBoardItemInfo>>>() {
                    @Override
                    public Observable<List<LeaderBoardItemInfo>> call(Void o) {
                        // Each load is cut off at STOP, and addRefresh makes sure the indicator is
                        // hidden however the load ends.
                        return bindUntilEvent(
                                addRefresh(LeaderBoardManager.loadResults(mDisplaySplit.getId())),
                                FragmentEvent.STOP);
                    }
                })
                .doOnNext(new Action1<List<LeaderBoardItemInfo>>() {
                    @Override
                    public void call(List<LeaderBoardItemInfo> leaderBoardItemInfos) {
                        // For the split with sequence 1, every row's trend is overwritten with
                        // UNKNOWN, whatever the load returned.
                        if (mDisplaySplit.getSequnce() == 1) {
                            for (LeaderBoardItemInfo info : leaderBoardItemInfos) {
                                info.setTrend(LeaderBoardItemInfo.Trend.UNKNOWN);
                            }
                        }
                    }
                })
                .compose(this.<List<LeaderBoardItemInfo>>bindUntilEvent(FragmentEvent.DESTROY));
    }

    /**
     * Posts REFRESH_END on error, on completion and on unsubscribe, such as a STOP cut-off. A
     * second REFRESH_END after completion does no harm, because hideRefresh checks isRefreshing
     * first.
     */
    private <T> Observable<T> addRefresh(Observable<T> source) {
        return source
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        endRefresh();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        endRefresh();
                    }
                })
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        endRefresh();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // Detaches the adapter from its stream before the child views are removed.
            mAdapter.clearDataSource();
        }

        View root = getView();
        if (root != null && root instanceof ViewGroup) {
            ((ViewGroup) root).removeAllViews();
        }

        super.onDestroyView();
    }

    private boolean isRefreshing() {
        // mRefresh is null until onCreateView has run, so this counts as not refreshing.
        if (mRefresh == null) {
            return false;
        }
        return mRefresh.isRefreshing();
    }
}
