/*
 * Base for screens that place a subclass-chosen layout inside a swipe-to-refresh container.
 * onCreateView inflates the shared layout, swaps the subclass layout into its ViewStub and keeps
 * the inflated root as mContentView. It then either wires the pull gesture to the subclass
 * onRefresh with its colours or disables the gesture. Finally it passes the content view to
 * onCreateCustomContentView and looks up the empty view. Subclasses drive the spinner through
 * setRefreshing and receive Rx results on the main thread through bindOnUI.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common.RxFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public abstract class SwipeRefreshFragment<T> extends RxFragment {

    /**
     * Set to this in onCreate; the refresh listener reaches the subclass onRefresh through it.
     */
    private SwipeRefreshFragment mFragment;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Root of the subclass layout inflated into the stub; stays null if inflate returns null, and
     * onCreateCustomContentView is then skipped.
     */
    protected T mContentView;

    protected View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swipe_refresh, container, false);

        final ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.fragment_refresh_stub);
        try {
            // The stub's layout must be set before inflate; ViewStub.inflate throws
            // IllegalArgumentException for a layout id of 0, which is rethrown with a clearer
            // message.
            viewStub.setLayoutResource(getCustomContentView());
            View inflatedContentView = viewStub.inflate();
            if (inflatedContentView != null) {
                mContentView = (T) inflatedContentView;
            }
        } catch (IllegalArgumentException illegalArgumentException ) {
            throw new IllegalArgumentException("CustomContentView must have a valid layoutResource");
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_swipe_refresh);
        if (pullToRefreshEnabled()) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mFragment.onRefresh();
                }
            });
            mSwipeRefreshLayout.setColorSchemeResources(getPullToRefreshColorResources());
        } else {
            // A disabled SwipeRefreshLayout ignores the pull gesture, so onRefresh is never
            // triggered.
            mSwipeRefreshLayout.setEnabled(false);
        }

        if (null != mContentView) {
            onCreateCustomContentView(inflater, mContentView, savedInstanceState);
        }

        // Runs after the content setup; subclasses may override initEmptyView to use a different
        // view.
        initEmptyView(rootView);

        return rootView;
    }

    protected void initEmptyView(View rootView) {

        mEmptyView = rootView.findViewById(R.id.empty_view);
    }

    public boolean isRefreshing() {
        // Returns false before onCreateView has created the layout.
        return mSwipeRefreshLayout != null ? mSwipeRefreshLayout.isRefreshing() : false;
    }

    public void setRefreshing(boolean refreshing) {
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        // There is no null check here, unlike setRefreshing, so this needs onCreateView to have
        // run first.
        mSwipeRefreshLayout.setEnabled(refreshEnabled);
    }

    /**
     * Ties the stream to the fragment lifecycle through bindToLifecycle, then delivers items on
     * the main thread; this T is the method's own and is independent of the class's T.
     */
    protected<T> Observable<T> bindOnUI(Observable<T> o) {
        return o.compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread());
    }

    abstract boolean pullToRefreshEnabled();
    abstract int getCustomContentView();
    protected abstract void onCreateCustomContentView(LayoutInflater inflater, T inflatedContentView, Bundle savedInstanceState);
    abstract void onRefresh();

    /**
     * Colour resource ids for the spinner, read only when pullToRefreshEnabled returns true.
     */
    abstract int[] getPullToRefreshColorResources();

}
