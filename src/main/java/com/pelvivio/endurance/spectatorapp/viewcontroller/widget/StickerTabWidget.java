/*
 * Builds the sticker tab bar, which shows a run-data tab and a sticker tab when
 * DataStickerRepository reports run-data stickers, and only the sticker tab otherwise. The same
 * flag picks the tab-button layout in the constructor and drives StickerTabData, which maps every
 * tab position onto its two fixed tables.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.StickerDataFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.DataStickerRepository;

import shadow.activenetwork.tab.TabPage;
import shadow.activenetwork.tab.TabWidget;

public class StickerTabWidget extends TabWidget {

    /**
     * Has no initializer, so the value written by newTabDataSource during the superclass
     * constructor is not reset when that constructor returns.
     */
    private boolean hasRunData;

    public StickerTabWidget(Context context) {
        this(context, null);
    }

    public StickerTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Asked again here, so the layout choice matches the tab data as long as the repository
        // answer has not changed in between.
        hasRunData = DataStickerRepository.hasRunDataStickers();
        setTabButtonsLayout(hasRunData ? R.layout.widget_stickers_rundata_tabs
                                       : R.layout.widget_stickers_tabs);
    }

    @Override
    protected TabData newTabDataSource() {
        // TabWidget's constructor builds the tabs before this class's constructor body runs.
        hasRunData = DataStickerRepository.hasRunDataStickers();
        return new StickerTabData(hasRunData);
    }

    private static class StickerTabData implements TabWidget.TabData {

        private boolean hasRunData;

        public StickerTabData(boolean hasRunData) {
            this.hasRunData = hasRunData;
        }

        private static final int[] tabTitles = {
                R.string.tab_add_run_data,
                R.string.tab_add_sticker
        };

        private static final int[] tabButtonsId = {
                R.id.btn_run_data,
                R.id.btn_sticker
        };

        @Override
        public int getTabCount() {
            // Without run data there is one tab, and the methods below map position 0 to index 1
            // of each table. Example: getTabTitle(0) gives tab_add_sticker and getTabPage(0) gives
            // StickerDataFragment.newInstance(1).
            return hasRunData ? tabTitles.length : 1;
        }

        @Override
        public int getTabTitle(int position) {
            return hasRunData ? tabTitles[position] : tabTitles[1];
        }

        @Override
        public int getTabButton(int position) {
            return hasRunData ? tabButtonsId[position] : tabButtonsId[1];
        }

        @Override
        public TabPage getTabPage(int position) {
            // The fragment index follows the table index, 0 for run data and 1 for sticker, so
            // each page matches its title and button.
            return StickerDataFragment.newInstance(hasRunData ? position : 1);
        }

        @Override
        public int getViewPagerId() {
            return R.id.tab_pager;
        }
    }
}
