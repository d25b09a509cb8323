// Stand-in for com.blunderer.materialdesignlibrary.listeners.OnSearchListener (MaterialDesignLibrary,
// not served): told of the text a search toolbar submits.
package com.blunderer.materialdesignlibrary.listeners;

public interface OnSearchListener {
    void onSearched(String text);
}
