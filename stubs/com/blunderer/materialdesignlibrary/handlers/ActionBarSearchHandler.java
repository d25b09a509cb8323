// Stand-in for com.blunderer.materialdesignlibrary.handlers.ActionBarSearchHandler
// (MaterialDesignLibrary, not served): builds a toolbar with a search field. It holds the search
// listeners and the auto-completion settings the toolbar is given (auto-completion off unless
// enabled).
package com.blunderer.materialdesignlibrary.handlers;

import android.content.Context;

import com.blunderer.materialdesignlibrary.listeners.OnSearchDynamicListener;
import com.blunderer.materialdesignlibrary.listeners.OnSearchListener;
import com.blunderer.materialdesignlibrary.views.Toolbar;
import com.blunderer.materialdesignlibrary.views.ToolbarSearch;

import java.util.List;

public class ActionBarSearchHandler extends ActionBarHandler {

    /** How a suggestion matches the typed text. */
    public enum AutoCompletionMode {
        STARTS_WITH, CONTAINS
    }

    protected OnSearchListener mOnSearchListener;
    protected OnSearchDynamicListener mOnSearchDynamicListener;
    protected boolean mAutoCompletionEnabled;
    protected boolean mAutoCompletionDynamic;
    protected List<String> mAutoCompletionSuggestions;
    protected AutoCompletionMode mAutoCompletionMode = AutoCompletionMode.STARTS_WITH;
    protected int mThreshold = 1;

    public ActionBarSearchHandler(Context context, OnSearchListener onSearchListener) {
        super(context);
        mOnSearchListener = onSearchListener;
    }

    @Override
    public Toolbar build() {
        ToolbarSearch toolbar = new ToolbarSearch(mContext);
        toolbar.setData(mAutoCompletionEnabled, mAutoCompletionDynamic, mAutoCompletionSuggestions,
                mAutoCompletionMode, mThreshold, mOnSearchListener, mOnSearchDynamicListener);
        return toolbar;
    }
}
