// Stand-in for com.blunderer.materialdesignlibrary.handlers.ActionBarHandler (MaterialDesignLibrary,
// not served): builds the toolbar a screen shows.
package com.blunderer.materialdesignlibrary.handlers;

import android.content.Context;

import com.blunderer.materialdesignlibrary.views.Toolbar;

public abstract class ActionBarHandler {

    protected Context mContext;

    public ActionBarHandler(Context context) {
        mContext = context;
    }

    public abstract Toolbar build();
}
