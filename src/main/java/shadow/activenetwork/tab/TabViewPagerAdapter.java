/*
 * Serves each tab's fragment to a ViewPager from a list of TabPage objects, one page per added
 * TabPage in insertion order.
 */
package shadow.activenetwork.tab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class TabViewPagerAdapter extends FragmentPagerAdapter {

    final FragmentManager mFragmentManager;

    final List<TabPage> mTabPageList;

    TabViewPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
        mTabPageList = new ArrayList<>();
    }

    void addTabPage(TabPage tabPage) {
        mTabPageList.add(tabPage);
    }

    @Override
    public Fragment getItem(int position) {
        // Asks the TabPage for its fragment; position must lie within the list.
        return mTabPageList.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabPageList.size();
    }
}
