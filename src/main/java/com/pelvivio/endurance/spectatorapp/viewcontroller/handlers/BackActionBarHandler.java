/*
 * Builds a toolbar, styled from the app configuration, whose navigation button closes the current
 * screen. build wraps a library default toolbar and styles the AppCompat toolbar inside it with
 * the icon from getDefaultIcon, the theme background color and the configured title color. When
 * the context is an Activity, it also darkens the status bar to match and makes the navigation
 * button finish that activity. Overriding getDefaultIcon swaps the icon without changing the rest
 * of the styling.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.handlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.utils.ColorUtils;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.blunderer.materialdesignlibrary.handlers.ActionBarHandler;
import com.blunderer.materialdesignlibrary.views.Toolbar;
import com.blunderer.materialdesignlibrary.views.ToolbarDefault;

/**
 * The ActionBar Handler used to build an ActionBar (Toolbar) with a back navigation button.
 */
public class BackActionBarHandler extends ActionBarHandler {

    /* *********************************************************************************************
     *
     * C O N S T R U C T O R
     *
     ********************************************************************************************* */

    public BackActionBarHandler(final Context context) {
        super(context);
    }

    /* *********************************************************************************************
     *
     * H A N D L E R
     *
     ********************************************************************************************* */

    @Override
    public Toolbar build() {
        final Toolbar toolbar = new ToolbarDefault(mContext);
        // The styling is applied to the wrapped AppCompat toolbar, while the caller gets the
        // library wrapper.
        build(toolbar.getToolbar());
        return toolbar;
    }

    private void build(final androidx.appcompat.widget.Toolbar toolbar) {

        final Drawable closeIcon = IconUtils.buildMenuIcon(mContext, getDefaultIcon());
        toolbar.setNavigationIcon(closeIcon);
        int themeColor = Configuration.getThemeColor(mContext);
        toolbar.setBackgroundColor(themeColor);
        toolbar.setTitleTextColor(Configuration.getFontColor(mContext));
        // With a context that is not an Activity, no click listener is set, so the navigation icon
        // is shown but does nothing here.
        if (mContext != null && mContext instanceof Activity) {
            final Activity activity = ((Activity) mContext);
            // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep
            // their status bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // The status bar gets a darker shade of the same theme color used for the toolbar
                // background.
                final int optimizedDarkerColor = ColorUtils.convertToDarker(themeColor);

                Window window = activity.getWindow();
                window.setStatusBarColor(optimizedDarkerColor);
            }
            toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final android.view.View view) {
                    // Going back means finishing the hosting activity.
                    activity.finish();
                }
            });
        }
    }

    /**
     * @return The icon used for back button.
     */
    protected ActivityCloudIcons getDefaultIcon() {
        // Subclasses override this to change only the navigation icon.
        return ActivityCloudIcons.ac_icon_back;
    }
}
