/*
 * Helps an activity set up its toolbar and react to an AppBarLayout collapsing. The activity is
 * held weakly, so each method does nothing once it is gone. Whether the bar counts as expanded is
 * worked out from the scroll offset, and the options menu is invalidated when that flips.
 * setAppBarConstants supplies the scroll range. setOnOffsetChangeListener stores the layout id
 * that setOnActionBarLayoutReady looks up.
 */
package com.pelvivio.endurance.spectatorapp.view;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

public class AppBarLayoutSnaps {
    /**
     * Remaining scroll, in the offset's pixel units, at or below which the bar counts as
     * collapsed.
     */
    private static final int EXPAND_EDGE_OFFSET = 10;

    private WeakReference<AppCompatActivity> mActivityRef;
    private float mAppBarScrollHeight;
    private int mAppBarLayoutId;
    private boolean mAppBarExpanded;

    public interface OnOffsetChangeListener {
        void onOffsetChanged(float totalScrollHeight, float currentOffset);
    }

    public interface OnActionBarLayoutReadyCallback {
        void onActionBarLayoutReady(AppBarLayout appBarLayout);
    }

    public interface ToolbarSetupCallback {
        void onActionBarSetupCallback(ActionBar actionBar);
    }

    public AppBarLayoutSnaps(AppCompatActivity activity) {
        mActivityRef = new WeakReference<>(activity);
        mAppBarExpanded = true;
    }

    public void setAppBarConstants(float totalHeight, float edgeHeight) {
        // Scroll range is total minus the part that stays visible, e.g. 300 and 56 give 244.
        mAppBarScrollHeight = totalHeight - edgeHeight;
    }

    public void setToolbar(int toolbarId, ToolbarSetupCallback callback) {
        AppCompatActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        Toolbar toolbar = activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        if (callback != null) {
            callback.onActionBarSetupCallback(activity.getSupportActionBar());
        }
    }


    public void setOnOffsetChangeListener(int appBarLayoutId, OnOffsetChangeListener listener) {
        mAppBarLayoutId = appBarLayoutId;

        AppCompatActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        AppBarLayout appBarLayout = activity.findViewById(appBarLayoutId);
        // The offset is zero or negative while collapsing; its absolute value is the distance
        // scrolled.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            int currentHeight = Math.abs(verticalOffset);
            onAppbarExpand(currentHeight);
            if (listener != null) {
                listener.onOffsetChanged(mAppBarScrollHeight, currentHeight);
            }

        });
    }

    public void setOnActionBarLayoutReady(OnActionBarLayoutReadyCallback callback) {
        AppCompatActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        // Uses the id stored by setOnOffsetChangeListener; before that call it is 0.
        AppBarLayout appBarLayout = activity.findViewById(mAppBarLayoutId);
        if (callback != null) {
            callback.onActionBarLayoutReady(appBarLayout);
        }
    }

    public boolean isAppBarExpanded() {
        return mAppBarExpanded;
    }

    private void onAppbarExpand(int verticalOffset) {
        AppCompatActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        // Expanded while more than 10 of the range remains, e.g. with range 244 any offset of 234
        // or more counts as collapsed. The menu is redrawn only on a change.
        boolean expanded = (mAppBarScrollHeight - verticalOffset) > EXPAND_EDGE_OFFSET;
        if (expanded != mAppBarExpanded) {
            mAppBarExpanded = expanded;
            activity.invalidateOptionsMenu();
        }
    }
}
