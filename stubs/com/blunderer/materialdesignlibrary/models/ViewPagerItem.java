// Stand-in for com.blunderer.materialdesignlibrary.models.ViewPagerItem (MaterialDesignLibrary, not
// served): one page of a pager, its title and its fragment.
package com.blunderer.materialdesignlibrary.models;

import androidx.fragment.app.Fragment;

public class ViewPagerItem {

    private final String mTitle;
    private final Fragment mFragment;

    public ViewPagerItem(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
