/*
 * Builds a search toolbar with a back icon, styled from the app configuration in the same way as
 * the plain back toolbar. build gives the search toolbar the autocompletion settings and search
 * listeners held by the parent handler. It then sets the navigation icon, the background and the
 * title color on the inner toolbar. On API 21 and later, when the context is the library's
 * AActivity, the status bar gets a darker shade of the theme color.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.handlers;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.utils.ColorUtils;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SearchToolbar;
import com.blunderer.materialdesignlibrary.activities.AActivity;
import com.blunderer.materialdesignlibrary.handlers.ActionBarSearchHandler;
import com.blunderer.materialdesignlibrary.listeners.OnSearchListener;
import com.blunderer.materialdesignlibrary.views.Toolbar;

/**
 * The ActionBarSearch Handler used to build an ActionBar (Toolbar) with a searchview.
 */
public class BackActionBarSearchHandler extends ActionBarSearchHandler {

    /* *********************************************************************************************
     *
     * C O N S T R U C T O R
     *
     ********************************************************************************************* */

    public BackActionBarSearchHandler(final Context context, final OnSearchListener onSearchListener) {
        super(context, onSearchListener);
    }

    /* *********************************************************************************************
     *
     * H A N D L E R
     *
     ********************************************************************************************* */

    @Override
    public Toolbar build() {
        final SearchToolbar toolbar = new SearchToolbar(mContext);
        // The autocompletion fields and both listeners belong to the parent handler; passing them
        // here is what drives suggestions and search callbacks in the new toolbar.
        toolbar.setData(mAutoCompletionEnabled, mAutoCompletionDynamic, mAutoCompletionSuggestions, mAutoCompletionMode, mThreshold, mOnSearchListener, mOnSearchDynamicListener);

        // Unlike BackActionBarHandler, the back icon here is fixed rather than overridable, and no
        // navigation click listener is set.
        toolbar.getToolbar().setNavigationIcon(IconUtils.buildMenuIcon(mContext, ActivityCloudIcons.ac_icon_back));
        int themeColor = Configuration.getThemeColor(mContext);
        toolbar.getToolbar().setBackgroundColor(themeColor);
        toolbar.getToolbar().setTitleTextColor(Configuration.getFontColor(mContext));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only AActivity contexts get the status bar color; any other context leaves it
            // unchanged.
            if (mContext != null && mContext instanceof AActivity) {

                final int optimizedDarkerColor = ColorUtils.convertToDarker(themeColor);

                final AActivity activity = (AActivity) mContext;
                Window window = activity.getWindow();
                window.setStatusBarColor(optimizedDarkerColor);
            }
        }
        return toolbar;
    }
}
