/*
 * Adapts a library search toolbar by overriding two of its setup hooks: the back button gets a
 * black font-drawn back icon and finishes mActivity when tapped, and the search field gets the
 * people-finder hint.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.blunderer.materialdesignlibrary.views.ToolbarSearch;

public class SearchToolbar extends ToolbarSearch {

    private static final int ICON_SIZE_BACK = 17;

    public SearchToolbar(Context context) {
        super(context);
    }

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initBackButton(ViewGroup container) {
        // Takes the container's first child as the back button without calling the inherited
        // setup, so only the icon and click handler set here apply to it.
        mSearchBarBackButton = (ImageView) container.getChildAt(0);
        mSearchBarBackButton.setImageDrawable(
                IconUtils.buildTextIcon(getContext(),
                        ActivityCloudIcons.ac_icon_back,
                        Color.BLACK,
                        ICON_SIZE_BACK)
        );
        mSearchBarBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while mActivity is null.
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
    }

    @Override
    protected void initSearchEditText(ViewGroup container) {
        // The inherited setup runs first, then the hint is overwritten.
        super.initSearchEditText(container);
        mSearchBarEditText.setHint(R.string.people_finder_search_hint);
    }
}
