/*
 * Panel with a sliding tab bar over a view pager, with one sign-in page per role. onFinishInflate
 * finds the pager and tabs and sets a fragment adapter on the pager. setRolesPlayInfo then hands
 * the role list to the adapter and binds the tab bar to the pager. Each page title comes from the
 * role's string resource, and each page's fragment comes from AccountManager.createSignInFragment.
 * getMaxHeight adds the pager and tab heights.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.AccountManager;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;

public class RolesPlayPanel extends LinearLayoutCompat {
    private ViewPager mPager;
    private SlidingTabLayout mTabs;
    private RoleFragmentPagerAdapter mAdapter;

    public RolesPlayPanel(Context context) {
        this(context, null);
    }

    public RolesPlayPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RolesPlayPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    private void initUI() {
        initPager();
        initTabs();
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.role_pager);
        // Without this pager in the layout no adapter is made, and setRolesPlayInfo later does
        // nothing.
        if (mPager == null) {
            return;
        }

        mAdapter = createRolesAdapter();
        mPager.setAdapter(mAdapter);
    }

    private RoleFragmentPagerAdapter createRolesAdapter() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        FragmentManager fragmentManager = null;
        // The adapter needs the support fragment manager, so it exists only when the context is an
        // AppCompatActivity; in any other context mAdapter stays null.
        if (context instanceof AppCompatActivity) {
            fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        }

        return fragmentManager != null ? new RoleFragmentPagerAdapter(fragmentManager) : null;
    }

    private void initTabs() {
        mTabs = (SlidingTabLayout) findViewById(R.id.role_tabs);
    }

    public void setRolesPlayInfo(RoleUiInfo... info) {
        // A null or empty array is ignored; otherwise Arrays.asList wraps the array without
        // copying it.
        if (info == null || info.length == 0) {
            return;
        }
        setRolesPlayInfo(Arrays.asList(info));
    }

    public void setRolesPlayInfo(List<RoleUiInfo> info) {
        if (info == null || info.size() == 0) {
            return;
        }

        if (mAdapter != null) {
            // Data goes to the adapter before the tabs are bound, so the tab bar reads its titles
            // from a filled adapter.
            mAdapter.setData(info);
            bindPager();
        }
    }

    private void bindPager() {
        if (mTabs != null && mPager != null) {
            mTabs.setViewPager(mPager);
        }
    }

    private int getMaxPagerHeight() {
        if (mPager != null) {
            // Only a WrapViewPager reports a concrete height; any other pager reports the
            // MATCH_PARENT constant, and a missing pager counts as 0.
            if (mPager instanceof WrapViewPager) {
                return ((WrapViewPager) mPager).getMaxPagerHeight();
            } else {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            return 0;
        }
    }

    private int getTabHeight() {
        // The measured height is 0 until the tabs have been measured, so this value is meaningful
        // only after a layout pass.
        return mTabs != null ? mTabs.getMeasuredHeight() : 0;
    }

    public int getMaxHeight() {
        // For example, a WrapViewPager height of 400 px plus 48 px of tabs gives 448.
        return getMaxPagerHeight() + getTabHeight();
    }

    //----------------------------------------------------------------------------

    private static class RoleFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<RoleUiInfo> mRoleUiInfoList;

        public RoleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mRoleUiInfoList == null || mRoleUiInfoList.isEmpty()) {
                return "";
            }
            // The empty check above prevents a zero divisor. The modulo keeps the index in range,
            // so with three roles position 4 maps to role 1.
            RoleUiInfo roleUiInfo = mRoleUiInfoList.get(position % getCount());
            if (roleUiInfo == null) {
                return "";
            }
            final int titleRes = roleUiInfo.mRoleTitleRes;
            // The title is resolved through the application context and capitalised; a null entry
            // or an empty string gives an empty title.
            String title = EventApp.getApplication().getString(titleRes);
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            return StringUtils.capitalize(title);
        }

        @Override
        public Fragment getItem(int position) {
            if (mRoleUiInfoList == null || mRoleUiInfoList.isEmpty()) {
                return null;
            }
            // Same index mapping as the titles; a missing list or a null entry gives a null
            // fragment.
            RoleUiInfo roleUiInfo = mRoleUiInfoList.get(position % getCount());
            if (roleUiInfo == null) {
                return null;
            }
            return AccountManager.createSignInFragment(roleUiInfo);
        }

        @Override
        public int getCount() {
            return mRoleUiInfoList == null ? 0 : mRoleUiInfoList.size();
        }

        public void setData(List<RoleUiInfo> roleUiInfoList) {
            // Stores the list reference as given, so later edits by the caller show up in the
            // adapter; notifyDataSetChanged makes the pager re-read the count and pages.
            mRoleUiInfoList = roleUiInfoList;
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a title string resource with a login page layout resource for one role; the title is
     * read here, and the whole object is passed to createSignInFragment.
     */
    public static class RoleUiInfo {
        private int mRoleTitleRes;
        private int mRoleLayoutRes;

        public RoleUiInfo(int roleTitleRes, int roleLoginPageLayout) {
            this.mRoleTitleRes = roleTitleRes;
            this.mRoleLayoutRes = roleLoginPageLayout;
        }

        public int getRoleTitleRes() {
            return mRoleTitleRes;
        }

        public int getRoleLayoutRes() {
            return mRoleLayoutRes;
        }
    }
}
