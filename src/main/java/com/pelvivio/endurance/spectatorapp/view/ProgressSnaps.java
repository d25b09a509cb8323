/*
 * Shows and hides a SpinnerDialog by posting start and end messages to a Handler. The dialog is
 * shown or dismissed from the Handler's looper thread, not inline. destroy cancels a visible
 * dialog and drops both the dialog and the context. Later messages and setColor calls then do
 * nothing, since each of them checks for a null dialog.
 */
package com.pelvivio.endurance.spectatorapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SpinnerDialog;

public class ProgressSnaps {
    private final static int LOADING_START = 1001;
    private final static int LOADING_END = 1002;

    private Context mContext;
    private Handler mHandler;
    protected SpinnerDialog mProgress;

    public ProgressSnaps(Context context) {
        // Other message codes return false so the Handler falls through to its default handling.
        mHandler = new Handler(msg -> {
            switch (msg.what) {
                case LOADING_START:
                    showProgress();
                    break;
                case LOADING_END:
                    hideProgress();
                    break;
                default:
                    return false;
            }
            return true;
        });

        mContext = context;
        mProgress = new SpinnerDialog(context);
    }

    public void destroy() {
        if(mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }

        mProgress = null;
        mContext = null;
    }

    public void startLoading() {
        Message message = new Message();
        message.what = LOADING_START;
        mHandler.sendMessage(message);
    }

    public void endLoading() {
        Message message = new Message();
        message.what = LOADING_END;
        mHandler.sendMessage(message);
    }

    public void setColor(int color) {
        if (mProgress != null) {
            mProgress.setColor(color);
        }
    }

    private void hideProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    private void showProgress() {
        // A second show is skipped, so repeated startLoading calls do not stack dialogs.
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }
}
