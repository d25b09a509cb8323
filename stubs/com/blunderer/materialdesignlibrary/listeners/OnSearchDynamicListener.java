// Stand-in for com.blunderer.materialdesignlibrary.listeners.OnSearchDynamicListener
// (MaterialDesignLibrary, not served): told of the search text as it is typed, when the search
// toolbar's auto-completion is dynamic.
package com.blunderer.materialdesignlibrary.listeners;

public interface OnSearchDynamicListener {
    void onSearchValueChanged(String text);
}
