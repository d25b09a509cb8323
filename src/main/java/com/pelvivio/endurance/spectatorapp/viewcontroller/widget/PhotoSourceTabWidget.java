/*
 * Tab widget offering two photo sources, gallery and camera, by giving TabWidget a fixed TabData
 * table of titles, button ids and pages.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.PhotoSourceCameraFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.PhotoSourceGalleryFragment;

import shadow.activenetwork.tab.TabPage;
import shadow.activenetwork.tab.TabWidget;

public class PhotoSourceTabWidget extends TabWidget {

    public PhotoSourceTabWidget(Context context) {
        super(context);
    }

    public PhotoSourceTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoSourceTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected TabData newTabDataSource() {
        return new PhotoSourceTabData();
    }

    /**
     * The two arrays are indexed together: entry 0 is the gallery title with btn_gallery, and
     * entry 1 is the camera title with btn_camera. Any change must keep both arrays the same
     * length and order.
     */
    private static class PhotoSourceTabData implements TabData {

        private static final int[] tabTitles = new int[]{
                R.string.photo_source_label_gallery,
                R.string.photo_source_label_camera};

        private static final int[] tabButtonsId = new int[]{
                R.id.btn_gallery,
                R.id.btn_camera
        };

        @Override
        public int getTabCount() {
            // The count comes from tabTitles alone, so tabButtonsId must have at least as many
            // entries.
            return tabTitles.length;
        }

        @Override
        public int getTabTitle(int pos) {
            return tabTitles[pos];
        }

        @Override
        public int getTabButton(int pos) {
            return tabButtonsId[pos];
        }

        @Override
        public TabPage getTabPage(int pos) {
            // Position 0 gives the gallery page and any other position gives the camera page; a
            // new fragment is created on each call.
            return pos == 0 ? new PhotoSourceGalleryFragment()
                    : new PhotoSourceCameraFragment();
        }

        @Override
        public int getViewPagerId() {
            // Id of the pager in the widget's layout that hosts the pages.
            return R.id.tab_pager;
        }
    }
}
