/*
 * Extends a library tab strip so its indicator and selected-tab text use the configured theme
 * color, and so each tab gets the theme's selectable-item background. Every setViewPager overload
 * defers to the inherited binding and then adds that background, so it reaches the tabs present
 * after binding.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

import java.util.ArrayList;

public class SlidingTabLayout extends com.flyco.tablayout.SlidingTabLayout {

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initUI() {
        int color = ConfigurationManager.getThemeColor();
        setIndicatorColor(color);
        setTextSelectColor(color);
    }

    @Override
    public void setViewPager(ViewPager vp) {
        super.setViewPager(vp);
        addRippleForTabs();
    }

    @Override
    public void setViewPager(ViewPager vp, String[] titles) {
        super.setViewPager(vp, titles);
        addRippleForTabs();
    }

    @Override
    public void setViewPager(ViewPager vp, String[] titles, FragmentActivity fa, ArrayList<Fragment> fragments) {
        super.setViewPager(vp, titles, fa, fragments);
        addRippleForTabs();
    }

    private void addRippleForTabs() {
        // add ripple behavior
        TypedArray attributes = getContext().obtainStyledAttributes(
                new int[]{R.attr.selectableItemBackground});
        // If the theme lacks the attribute the id is 0, and setBackgroundResource(0) removes each
        // tab's background instead of adding a ripple.
        int backgroundId = attributes.getResourceId(0, 0);
        for (int index = 0; index < getTabCount(); index++) {
            TextView textView = getTitleView(index);
            if (textView != null) {
                ViewParent parent = textView.getParent();
                // The background goes on the title's parent view, so the press feedback covers
                // that view rather than just the text.
                if (parent instanceof View) {
                    ((View) parent).setBackgroundResource(backgroundId);
                }
            }
        }
        // The styled attributes must be recycled once read; this happens only after the loop
        // finishes.
        attributes.recycle();
    }
}
