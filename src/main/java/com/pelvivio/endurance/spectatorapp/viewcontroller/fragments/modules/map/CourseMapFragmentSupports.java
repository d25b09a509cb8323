/*
 * Tracks which configured course the map screen shows and lets the user switch between courses
 * with a tab strip. The constructor loads the courses and preselects the stored default.
 * onCreateView must then be called with the fragment's root view to build the tabs. Picking a tab
 * updates the selection, saves it as the new default and tells the listener, and the listener is
 * also told once when the tabs are built. The selected course also decides whether the fragment
 * offers an options menu.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.map;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CourseMapFragmentSupports {

    /**
     * Courses from configuration. They may be null or empty, in which case no course is selected
     * and the tabs are hidden.
     */
    private List<ConfigEntity.CourseEntity> mCourses;

    private ConfigEntity.CourseEntity mSelectCourse;

    /**
     * True when the selected course has landmarks or gotoX entries. It is always set together with
     * mSelectCourse in setCourse.
     */
    private boolean mCourseMapDrawing;

    private CourseChangedListener mCourseChangeListener;

    public CourseMapFragmentSupports(CourseChangedListener courseChangeListener) {
        mCourseChangeListener = courseChangeListener;

        mCourses = ConfigurationManager.loadCourses();

        if (null == mCourses || mCourses.isEmpty()) {
            return;
        }

        ConfigEntity.CourseEntity defaultCourse = CourseMapManager.getDefaultCourse();

        // Falls back to index 0 when there is no stored default or none of the ids match.
        int selectIndex = 0;

        // The loop does not stop at a match, so if several courses share the default's id, the
        // last one is chosen.
        for (int i = 0; i < mCourses.size(); i++) {
            ConfigEntity.CourseEntity course = mCourses.get(i);
            if (course != null && defaultCourse != null) {
                if (course.getId() == defaultCourse.getId()) {
                    selectIndex = i;
                }
            }
        }

        setCourse(mCourses.get(selectIndex));
    }

    /**
     * Expects a non-null course whose landmarker and gotoX lists are non-null, because isEmpty is
     * called on them directly.
     */
    private void setCourse(ConfigEntity.CourseEntity courseEntity) {
        mSelectCourse = courseEntity;

        boolean hasLandmarks = !this.mSelectCourse.getLandmarkers().isEmpty();

        mCourseMapDrawing = hasLandmarks || !this.mSelectCourse.getGotoX().isEmpty();
    }

    public void onCreateView(View rootView) {
        initTabs(rootView);
    }

    private void initTabs(View rootView) {
        SlidingTabLayout tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.course_tabs);

        if (tabLayout == null) {
            return;
        }

        // Returns before the pager is wired, so the listener is never notified and the selection
        // stays whatever the constructor chose.
        if (mCourses == null || mCourses.isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            return;
        }

        // With a single course the strip is hidden, but the pager and listener are still set up,
        // so the listener still receives that course below.
        if (mCourses.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        final List<String> titles = new ArrayList<>();

        ConfigEntity.CourseEntity defaultCourse = CourseMapManager.getDefaultCourse();

        int defaultIndex = 0;

        for (int i = 0; i < mCourses.size(); i++) {
            ConfigEntity.CourseEntity course = mCourses.get(i);
            // Null entries get no title and cannot become the default index.
            if (course == null) {
                continue;
            }

            titles.add(course.getName());

            if (defaultCourse != null && course.getId() == defaultCourse.getId()) {
                defaultIndex = i;
            }
        }

        // The layout must contain this pager; the tab strip reads its titles from the pager's
        // adapter.
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.course_map_pager);

        // The pager only drives the tab strip, so each page is an empty placeholder view.
        PagerAdapter fragmentPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object != null && object instanceof View) {
                    container.removeView((View)object);
                }
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);
        // The pager and the strip are both set to the default index so that they start on the same
        // tab.
        viewPager.setCurrentItem(defaultIndex);

        tabLayout.setIndicatorColor(ConfigurationManager.getThemeColor());
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(defaultIndex);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Ignores tab positions beyond the course list.
                if (position >= mCourses.size()) {
                    return;
                }
                setCourse(mCourses.get(position));
                // Saving the course makes it the one preselected the next time this class is
                // constructed.
                CourseMapManager.saveDefaultCourse(mSelectCourse);
                if (mCourseChangeListener != null) {
                    mCourseChangeListener.onCourseChange(mSelectCourse);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Reports the default course once when the tabs are built, so the listener starts in step
        // with the tab shown without waiting for a tap.
        if (mCourseChangeListener != null) {
            setCourse(mCourses.get(defaultIndex));
            mCourseChangeListener.onCourseChange(mSelectCourse);
        }
    }


    /**
     * False until a course is selected, and false when the selected course has neither landmarks
     * nor gotoX entries.
     */
    public boolean hasFragmentOptionsMenu() {
        return (mSelectCourse != null) && mCourseMapDrawing;
    }

    public ConfigEntity.CourseEntity getSelectCourse() {
        return mSelectCourse;
    }

    public interface CourseChangedListener {

        void onCourseChange(ConfigEntity.CourseEntity selectCourse);
    }
}
