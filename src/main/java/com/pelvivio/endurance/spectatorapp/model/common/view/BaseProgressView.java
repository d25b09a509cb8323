/*
 * Shows a spinner dialog while the presenter loads. showLoading and hideLoading post messages to a
 * Handler instead of touching the dialog directly, and the Handler's callback shows or dismisses
 * the dialog on its own looper. Detaching from the window drops pending messages and dismisses the
 * dialog before the base class drops the presenter.
 */
package com.pelvivio.endurance.spectatorapp.model.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.ViewPresenter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SpinnerDialog;

public abstract class BaseProgressView<T extends ViewPresenter> extends BasePresentableView<T> implements ProgressView {
    private static final int LOADING_START = 1001;
    private static final int LOADING_END = 1002;

    private SpinnerDialog mProgress;
    /**
     * This Handler is bound to the looper of the thread that constructs the view, so dialog calls
     * run there in the order they were posted.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_START:
                    showProgress();
                    return true;
                case LOADING_END:
                    hideProgress();
                    return true;
            }
            // Messages with other codes are left unhandled.
            return false;
        }
    });

    public BaseProgressView(Context context) {
        this(context, null);
    }

    public BaseProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgress = new SpinnerDialog(context);
    }

    private void startLoading() {
        Message message = new Message();
        message.what = LOADING_START;
        mHandler.sendMessage(message);
    }

    private void endLoading() {
        Message message = new Message();
        message.what = LOADING_END;
        mHandler.sendMessage(message);
    }

    private void hideProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    private void showProgress() {
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing queued messages stops a late show from reopening the dialog after the view is
        // gone.
        mHandler.removeMessages(LOADING_START);
        mHandler.removeMessages(LOADING_END);
        hideProgress();
        super.onDetachedFromWindow();
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        endLoading();
    }
}
