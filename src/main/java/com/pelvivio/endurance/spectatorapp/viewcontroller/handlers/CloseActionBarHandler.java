package com.pelvivio.endurance.spectatorapp.viewcontroller.handlers;

import android.content.Context;

import pelvirel.iconify.fonts.ActivityCloudIcons;

/**
 * The ActionBar Handler used to build an ActionBar (Toolbar) with a close navigation button.
 */
public class CloseActionBarHandler extends BackActionBarHandler {

    /* *********************************************************************************************
     *
     * C O N S T R U C T O R
     *
     ********************************************************************************************* */

    public CloseActionBarHandler(final Context context) {
        super(context);
    }

    @Override
    protected ActivityCloudIcons getDefaultIcon() {
        return ActivityCloudIcons.ac_icon_remove;
    }
}
