// Stand-in for com.blunderer.materialdesignlibrary.views.ToolbarDefault (MaterialDesignLibrary, not
// served): a toolbar with nothing but the androidx Toolbar.
package com.blunderer.materialdesignlibrary.views;

import android.content.Context;

public class ToolbarDefault extends Toolbar {

    public ToolbarDefault(Context context) {
        super(context, null, 0);
    }
}
