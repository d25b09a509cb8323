package com.pelvivio.endurance.spectatorapp.shadow.widget.dialog;

import android.content.DialogInterface;

/**
 * Callback used by the single choice dialog to report the chosen item index.
 */
public interface OnSingleChoiceListener {
    /**
     * Notify caller about a new choice
     * @param dialog The dialog that receives the click
     * @param index The index of the selected item
     */
    void onItemSelected(DialogInterface dialog, int index);
}
