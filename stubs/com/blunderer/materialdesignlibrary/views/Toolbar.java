// Stand-in for com.blunderer.materialdesignlibrary.views.Toolbar (MaterialDesignLibrary, not served):
// the view an ActionBarHandler builds, wrapping an androidx Toolbar.
package com.blunderer.materialdesignlibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class Toolbar extends FrameLayout {

    private final androidx.appcompat.widget.Toolbar mToolbar;

    public Toolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mToolbar = new androidx.appcompat.widget.Toolbar(context);
        addView(mToolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public androidx.appcompat.widget.Toolbar getToolbar() {
        return mToolbar;
    }
}
