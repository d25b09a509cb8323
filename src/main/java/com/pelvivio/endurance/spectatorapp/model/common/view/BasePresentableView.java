/*
 * A LinearLayoutCompat that hands itself to a presenter while it is attached to a window.
 * Attaching calls takeView and detaching calls dropView. setPresenter swaps presenters and binds
 * the new one at once only when the view is already attached.
 */
package com.pelvivio.endurance.spectatorapp.model.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.ViewPresenter;

public abstract class BasePresentableView<T extends ViewPresenter> extends LinearLayoutCompat implements PresentableView<T> {
    private T mPresenter;
    private boolean mIsAttachedToWindow;

    public BasePresentableView(Context context) {
        this(context, null);
    }

    public BasePresentableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePresentableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPresenter(T presenter) {
        // The old presenter drops this view first, so it stops its work even when the new
        // presenter is null.
        unbindPresenter(mPresenter);
        mPresenter = presenter;
        if (mIsAttachedToWindow) {
            bindPresenter(mPresenter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindPresenter(mPresenter);
        mIsAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttachedToWindow = false;
        unbindPresenter(mPresenter);
        super.onDetachedFromWindow();
    }

    private void bindPresenter(T presenter) {
        if (presenter == null) return;
        presenter.takeView(this);
    }

    private void unbindPresenter(T presenter) {
        if (presenter == null) return;
        presenter.dropView(this);
    }

    /**
     * Overrides the attached flag, which decides only whether a later setPresenter binds at once;
     * it does not call takeView or dropView itself.
     */
    public void setIsAttachedToWindow(boolean isAttachedToWindow) {
        this.mIsAttachedToWindow = isAttachedToWindow;
    }
}
