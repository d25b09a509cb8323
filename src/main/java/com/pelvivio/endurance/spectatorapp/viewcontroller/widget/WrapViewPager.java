package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose height wraps its tallest page when its own height is not fixed.
 */
public class WrapViewPager extends ViewPager {
    private int mMaxPagerHeight;

    public WrapViewPager(Context context) {
        super(context);
    }

    public WrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each page is measured with an unbounded height so it reports its natural height, not one
        // cut down by the pager's own spec.
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Kept even when the height is EXACTLY, so getMaxPagerHeight always reflects the pages.
        // For example, pages of 200 and 320 px with 8 px top and bottom padding give 336.
        mMaxPagerHeight = maxHeight + getPaddingTop() + getPaddingBottom();

        // A fixed height is left alone. With no pages, or only zero-height ones, the original spec
        // also passes through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxPagerHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The height of the tallest page as last measured, with this pager's padding; 0 before the
     * first measure.
     */
    public int getMaxPagerHeight() {
        return mMaxPagerHeight;
    }
}
