// Stand-in for com.blunderer.materialdesignlibrary.fragments.ViewPagerWithTabsFragment
// (MaterialDesignLibrary, not served): a fragment showing the pages its ViewPagerHandler lists in a
// ViewPager (each page a child fragment) under a PagerSlidingTabStrip of their titles, opening on
// the page defaultViewPagerPageSelectedPosition() names.
package com.blunderer.materialdesignlibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blunderer.materialdesignlibrary.handlers.ViewPagerHandler;
import com.blunderer.materialdesignlibrary.models.ViewPagerItem;
import com.blunderer.materialdesignlibrary.views.PagerSlidingTabStrip;

import java.util.List;

public abstract class ViewPagerWithTabsFragment extends Fragment {

    private static final int TABS_HEIGHT_DP = 48;

    protected ViewPager mViewPager;
    protected PagerSlidingTabStrip mViewPagerTabs;

    public abstract ViewPagerHandler getViewPagerHandler();

    /** Styles the tab strip before it is bound to the pager. */
    protected void setCustomTabsStyle(PagerSlidingTabStrip tabs) {
    }

    /** Whether the tabs share the strip's width equally. */
    protected boolean expandTabs() {
        return false;
    }

    public int defaultViewPagerPageSelectedPosition() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mViewPagerTabs = new PagerSlidingTabStrip(inflater.getContext());
        int tabsHeight = (int) (TABS_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        root.addView(mViewPagerTabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabsHeight));
        mViewPager = new ViewPager(inflater.getContext());
        mViewPager.setId(View.generateViewId());
        root.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        final List<ViewPagerItem> items = getViewPagerHandler().getViewPagerItems();
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return items.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return items.get(position).getTitle();
            }
        });
        mViewPagerTabs.setShouldExpand(expandTabs());
        setCustomTabsStyle(mViewPagerTabs);
        mViewPagerTabs.setViewPager(mViewPager);
        mViewPager.setCurrentItem(defaultViewPagerPageSelectedPosition());
        return root;
    }
}
