package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.snackbar;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A snackbar shown at the top of the screen, inside the anchor view the screen keeps for it
 * (snack_bar_anchor): a line of text with an optional leading icon. A duration of LENGTH_LONG or
 * LENGTH_SHORT hides it again after that time; LENGTH_INDEFINITE keeps it until dismissed.
 */
public class TSnackbar {

    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;
    private static final int LENGTH_LONG = 0;

    private static final long SHORT_MILLIS = 1500;
    private static final long LONG_MILLIS = 2750;

    private final ViewGroup mParent;
    private final TextView mView;
    private final int mDuration;
    /**
     * One Runnable instance, so removeCallbacks in show and dismiss can find and cancel the
     * pending hide.
     */
    private final Runnable mHide = this::dismiss;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        mView = new TextView(parent.getContext());
        mView.setText(text);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels for this display, used for the text padding and for the gap between icon
        // and text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        mView.setPadding(padding, padding, padding, padding);
        mView.setCompoundDrawablePadding(padding);
    }

    /**
     * The anchor must be a ViewGroup: the snackbar view is added to it when shown.
     */
    public static TSnackbar make(View anchor, int textResId, int duration) {
        // The cast throws ClassCastException for an anchor that is not a ViewGroup. The text is
        // resolved here, not at show time.
        return new TSnackbar((ViewGroup) anchor, anchor.getResources().getText(textResId), duration);
    }

    public TSnackbar setTextColor(int color) {
        mView.setTextColor(color);
        return this;
    }

    public TSnackbar setBackgroundResource(int resId) {
        mView.setBackgroundResource(resId);
        return this;
    }

    /**
     * size is in pixels and is used for both width and height. A null drawable leaves the view
     * without an icon.
     */
    public TSnackbar addIcon(int resId, int size) {
        Drawable icon = ContextCompat.getDrawable(mView.getContext(), resId);
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
            mView.setCompoundDrawables(icon, null, null, null);
        }
        return this;
    }

    public void show() {
        // Adding only when detached lets show be called again while showing; it then just restarts
        // the hide timer.
        if (mView.getParent() == null) {
            mParent.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The earlier timer is dropped first, so a repeated show counts its duration from now.
        mView.removeCallbacks(mHide);
        // show tells only three cases apart: LENGTH_INDEFINITE posts no hide, LENGTH_SHORT waits
        // SHORT_MILLIS, and any other value waits LONG_MILLIS.
        if (mDuration != LENGTH_INDEFINITE) {
            mView.postDelayed(mHide, mDuration == LENGTH_SHORT ? SHORT_MILLIS : LONG_MILLIS);
        }
    }

    public boolean isShown() {
        return mView.getParent() != null;
    }

    public void dismiss() {
        mView.removeCallbacks(mHide);
        // Removes the view from whatever parent holds it, so a second dismiss, or one before show,
        // does nothing.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    /**
     * Hides the snackbar at once, like dismiss.
     */
    public void cancel() {
        dismiss();
    }
}
