/*
 * Builds a tabbed screen from XML: two layouts named by required styled attributes, a set of tab
 * buttons and a container holding a ViewPager, are inflated in an order set by the orientation
 * attribute. A subclass supplies a TabData whose view ids, titles and pages are wired into a
 * TabViewPagerAdapter and into button click listeners. Button clicks and pager swipes both go
 * through switchToTabPosition, which keeps mCurrentPosition, the pager, the buttons' selected
 * state, the page's onEnter and an optional delegate in step.
 */
package shadow.activenetwork.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.R;

public abstract class TabWidget extends LinearLayout {

    public TabWidget(Context context) {
        this(context, null);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * attrs is required, so construction with null attrs, which includes the one-argument
     * constructor, throws.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            throw new RuntimeException("No style attrs set on TabWidget");
        }

        mCurrentPosition = 0;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TabWidget, 0, 0);

        // Styleable indices: 1 = tab buttons layout, 2 = tab container layout, 3 = tab orientation
        if (!a.hasValue(1)) {
            throw new RuntimeException("No layout of tab buttons set on TabWidget");
        }
        if (!a.hasValue(2)) {
            throw new RuntimeException("No layout of tab container set on TabWidget");
        }

        mTabContainerLayout = a.getResourceId(2, 0);
        mTabButtonsLayout = a.getResourceId(1, 0);
        // Orientation defaults to top when the attribute is absent.
        mTabOrientation = a.getInteger(3, ORIENTATION_TOP);

        // Vertical so the two inflated blocks stack one above the other.
        setOrientation(LinearLayout.VERTICAL);

        updateUi();
    }

    private void updateUi() {
        // Clears earlier children so a rebuild does not duplicate the layouts; an orientation
        // other than top or bottom throws, and the delegate is taken from the context only when it
        // implements TabWidgetDelegate.
        removeAllViews();

        if (ORIENTATION_TOP == mTabOrientation) {
            tabButtonsTopLayout();
        }
        else if (ORIENTATION_BOTTOM == mTabOrientation) {
            tabButtonsBottomLayout();
        }
        else {
            throw new RuntimeException("Unsupported tab orientation = " + mTabOrientation);
        }

        if (getContext() instanceof TabWidgetDelegate) {
            mTabWidgetDelegate = (TabWidgetDelegate) getContext();
        }

        initTabsDataBehaviors();
    }

    /**
     * Rebuilds the whole widget, including a new data source and adapter, with the new buttons
     * layout.
     */
    public void setTabButtonsLayout(int tabButtonsLayout) {
        mTabButtonsLayout = tabButtonsLayout;
        updateUi();
        invalidate();
    }

    private void initTabsDataBehaviors() {
        // Get TabData class object.
        mTabDataSource = newTabDataSource();
        // A null data source leaves the widget without a pager, and getTabPage then returns null.
        if (null == mTabDataSource) {
            return;
        }

        // Get ViewPager and count of tab button.
        int viewPagerId = mTabDataSource.getViewPagerId();
        int tabCount = mTabDataSource.getTabCount();
        // The pager and buttons are looked up among the freshly inflated children, so their ids
        // must exist in those layouts.
        mViewPager = findViewById(viewPagerId);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When the change came from switchToTabPosition the position already matches, so
                // that call returns at once and the switch is not repeated.
                switchToTabPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The hosting context must be a FragmentActivity, otherwise this cast throws.
        FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        TabViewPagerAdapter tabViewPagerAdapter = new TabViewPagerAdapter(fm);

        for (int i = 0; i < tabCount; ++i) {
            // Add item to ViewPage adapter.
            tabViewPagerAdapter.addTabPage(mTabDataSource.getTabPage(i));

            // Get tab button and add behavior listener
            TextView tabButton = findViewById(mTabDataSource.getTabButton(i));
            tabButton.setText(mTabDataSource.getTabTitle(i));
            // The tag carries the tab index for the click handler.
            tabButton.setTag(i);
            tabButton.setOnClickListener(v -> {
                if (null == v.getTag()) return;
                if (v.getTag() instanceof Integer) {
                    switchToTabPosition((int) v.getTag());
                }
            });
        }

        // Set adapter and default switch to the first page.
        mViewPager.setAdapter(tabViewPagerAdapter);

        // Simulate a tab switching
        mCurrentPosition = 1;
        // switchToTabPosition ignores the current index, so setting it to 1 first makes switching
        // to 0 run fully, styling the buttons and calling onEnter on the first page.
        switchToTabPosition(0);
    }

    private void tabButtonsTopLayout() {
        LayoutInflater.from(getContext()).inflate(mTabButtonsLayout, this, true);
        LayoutInflater.from(getContext()).inflate(mTabContainerLayout, this, true);
    }

    /**
     * Bottom orientation inflates the container first so the buttons end up below it.
     */
    private void tabButtonsBottomLayout() {
        LayoutInflater.from(getContext()).inflate(mTabContainerLayout, this, true);
        LayoutInflater.from(getContext()).inflate(mTabButtonsLayout, this, true);
    }

    /**
     * The index is stored before setCurrentItem, so the pager's onPageSelected callback sees it as
     * current and returns without recursing.
     */
    @SuppressWarnings("ConstantConditions")
    private void switchToTabPosition(int position) {
        if (mCurrentPosition == position) return;
        mCurrentPosition = position;
        mViewPager.setCurrentItem(mCurrentPosition);

        updateTabButtonsStyle();
        onTabChanged(position);
    }

    private void updateTabButtonsStyle() {
        if (null == mTabDataSource) {
            return;
        }

        int tabCount = mTabDataSource.getTabCount();
        for (int i = 0; i < tabCount; ++i) {
            TextView tabButton = findViewById(mTabDataSource.getTabButton(i));
            // Only the current tab's button is marked selected; all others are cleared.
            tabButton.setSelected(mCurrentPosition == i);
            tabButton.invalidate();
        }
    }

    private void onTabChanged(int position) {
        // The page is told it was entered before the delegate is notified.
        getTabPage(position).onEnter();

        if (null != mTabWidgetDelegate) {
            mTabWidgetDelegate.onTabChanged(position);
        }
    }

    /**
     * Returns null until a data source has wired the pager and adapter; otherwise reads the page
     * straight from the adapter's list.
     */
    public TabPage getTabPage(int position) {
        if (mViewPager == null) return null;
        if (mViewPager.getAdapter() == null) return null;
        return ((TabViewPagerAdapter)mViewPager.getAdapter()).mTabPageList.get(position);
    }

    protected abstract TabData newTabDataSource();

    public interface TabData {

        int getViewPagerId();

        int getTabButton(int position);

        int getTabTitle(int position);

        int getTabCount();

        TabPage getTabPage(int position);
    }

    public interface TabWidgetDelegate {

        void onTabChanged(int position);
    }

    public int getPosition() {
        return mCurrentPosition;
    }

    public static final int ORIENTATION_TOP = 0;

    public static final int ORIENTATION_BOTTOM = 1;

    /**
     * Index of the shown tab, kept in step with the pager by switchToTabPosition.
     */
    private int mCurrentPosition;

    private int mTabButtonsLayout;

    private int mTabContainerLayout;

    /**
     * ORIENTATION_TOP or ORIENTATION_BOTTOM; any other value makes updateUi throw.
     */
    private int mTabOrientation;

    private TabData mTabDataSource;

    private ViewPager mViewPager;

    private TabWidgetDelegate mTabWidgetDelegate;
}
