// Stand-in for com.blunderer.materialdesignlibrary.handlers.ViewPagerHandler (MaterialDesignLibrary,
// not served): the list of titled pages a pager fragment shows.
package com.blunderer.materialdesignlibrary.handlers;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.blunderer.materialdesignlibrary.models.ViewPagerItem;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerHandler {

    private final List<ViewPagerItem> mViewPagerItems = new ArrayList<>();

    /** The context is the host the pages are shown in; the pages themselves are fragments. */
    public ViewPagerHandler(Context context) {
    }

    public ViewPagerHandler addPage(String title, Fragment fragment) {
        mViewPagerItems.add(new ViewPagerItem(title, fragment));
        return this;
    }

    public List<ViewPagerItem> getViewPagerItems() {
        return mViewPagerItems;
    }
}
