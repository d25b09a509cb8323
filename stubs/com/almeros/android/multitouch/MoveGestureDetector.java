// Stand-in for com.almeros.android.multitouch.MoveGestureDetector (Almer Thie's Android multitouch
// gesture detectors, not served): follows the focal point (the mean of all touching pointers) and
// reports how far it moved since the last move the listener consumed.
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mPrevFocus = new PointF();
    private final PointF mFocusDelta = new PointF();
    private boolean mInProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                focus(event, -1, mPrevFocus);
                mFocusDelta.set(0, 0);
                mInProgress = mListener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The focal point jumps when a finger lands or lifts: start measuring from there.
                focus(event, -1, mPrevFocus);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                focus(event, event.getActionIndex(), mPrevFocus);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    PointF current = new PointF();
                    focus(event, -1, current);
                    mFocusDelta.set(current.x - mPrevFocus.x, current.y - mPrevFocus.y);
                    if (mListener.onMove(this)) {
                        mPrevFocus.set(current);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onMoveEnd(this);
                }
                mFocusDelta.set(0, 0);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * How far the focal point moved, in pixels, since the last move the listener consumed.
     */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    /** The mean position of the pointers of {@code event}, leaving out the one at {@code skipIndex}. */
    private static void focus(MotionEvent event, int skipIndex, PointF out) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count > 0) {
            out.set(sumX / count, sumY / count);
        }
    }
}
