package arch.mvp;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Base of every presenter. Created by a PresenterContainer, it follows its host's lifecycle:
 * onCreated during the host's onCreate, onViewSafe once a bound view's host has started (its views
 * exist by then), and onDestroy when the host is destroyed, after the view is unbound.
 */
public abstract class Presenter<V extends View> {
    private V mView;
    private Context mContext;
    private boolean mHostStarted = false;
    /**
     * Whether onViewSafe already ran for the bound view, so binding the same view again (for
     * example in onStart and again in onResume) does not repeat it.
     */
    private boolean mViewSafeNotified = false;

    protected abstract void onCreated();

    protected abstract void onViewSafe();

    protected abstract void onDestroy();

    public void bindView(V view) {
        // Nothing to do for the same view once notified; a new view, or the same one before any
        // notice, resets the flag below.
        if (view == mView && mViewSafeNotified) {
            return;
        }
        mView = view;
        mViewSafeNotified = false;
        // Runs onViewSafe now only if the host has started; otherwise performStarted runs it.
        notifyViewSafe();
    }

    public V getView() {
        return mView;
    }

    /**
     * True while a view is bound, even before its host has started.
     */
    public boolean isViewSafe() {
        return mView != null;
    }

    /**
     * The host's context from its onCreate until its onDestroy, null outside that span.
     */
    @Nullable
    public Context getContext() {
        return mContext;
    }

    void performCreated(Context context) {
        mContext = context;
        onCreated();
    }

    void performStarted() {
        mHostStarted = true;
        notifyViewSafe();
    }

    void performStopped() {
        // The notified flag stays set, so a restart does not call onViewSafe again for the same
        // view.
        mHostStarted = false;
    }

    void performDestroyed() {
        // The view is unbound before onDestroy and the context cleared after it, so onDestroy can
        // still use getContext.
        mHostStarted = false;
        mView = null;
        mViewSafeNotified = false;
        onDestroy();
        mContext = null;
    }

    private void notifyViewSafe() {
        // Needs a bound view, a started host and no earlier notice for this view.
        if (mView != null && mHostStarted && !mViewSafeNotified) {
            mViewSafeNotified = true;
            onViewSafe();
        }
    }
}
