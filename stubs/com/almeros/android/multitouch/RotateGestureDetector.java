// Stand-in for com.almeros.android.multitouch.RotateGestureDetector (Almer Thie's Android multitouch
// gesture detectors, not served): while two fingers touch, follows the angle of the line between
// them and reports how far it turned since the last rotation the listener consumed.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener mListener;
    private double mPrevAngle;
    private float mRotationDegreesDelta;
    private boolean mInProgress;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    end();
                    mPrevAngle = angle(event, -1);
                    mRotationDegreesDelta = 0;
                    mInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() > 2) {
                    // A third finger lifted: go on with the two that stay.
                    mPrevAngle = angle(event, event.getActionIndex());
                } else {
                    end();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    double current = angle(event, -1);
                    mRotationDegreesDelta = normalize((float) Math.toDegrees(mPrevAngle - current));
                    if (mListener.onRotate(this)) {
                        mPrevAngle = current;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The turn, in degrees, of the line between the two fingers since the last rotation the
     * listener consumed: the previous angle minus the current one, in screen coordinates (y down),
     * in (-180, 180].
     */
    public float getRotationDegreesDelta() {
        return mRotationDegreesDelta;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    private void end() {
        if (mInProgress) {
            mInProgress = false;
            mListener.onRotateEnd(this);
        }
        mRotationDegreesDelta = 0;
    }

    /** The angle of the line from the first to the second pointer, leaving out {@code skipIndex}. */
    private static double angle(MotionEvent event, int skipIndex) {
        int first = skipIndex == 0 ? 1 : 0;
        int second = first + 1 == skipIndex ? first + 2 : first + 1;
        return Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first));
    }

    private static float normalize(float degrees) {
        while (degrees > 180f) {
            degrees -= 360f;
        }
        while (degrees <= -180f) {
            degrees += 360f;
        }
        return degrees;
    }
}
