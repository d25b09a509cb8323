package com.pelvivio.endurance.spectatorapp.shadow.widget.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Builds a single choice AlertDialog whose rows use a caller supplied layout with a text view and
 * a check image view.
 */
public class SingleChoiceDialogBuilder {
    private String title;
    private List<String> itemList;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Defaults to 0, so the first item shows as checked unless another index is set.
     */
    private int selectedIdx;

    /**
     * Left at 0 unless set, which makes AlertDialog.Builder use the default dialog theme.
     */
    private int themeResId;
    private int itemLayoutResId;
    private int itemLayoutTextId;
    private int itemLayoutSelectedViewId;

    /**
     * Without a positive button it fires on every row click; with one it fires only on that button
     * press.
     */
    private OnSingleChoiceListener onSingleChoiceListener;

    /**
     * set dialog title
     * @param title, dialog title
     * @return builder
     */
    public SingleChoiceDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * set positive button name, will take precedence over onSingleChoiceListener,
     * when configured, default listener will be ignored and overrided by positive button action,
     * will call onSingleChoiceListener with selected item and dismiss dialog
     * @param positiveButtonText, pos button name
     * @return builder
     */
    public SingleChoiceDialogBuilder setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    /**
     * set negative button, simply dismiss dialog
     * @param negativeButtonText, neg button name
     * @return builder
     */
    public SingleChoiceDialogBuilder setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    /**
     * set selected item index by default
     * @param selectedIdx, selected index
     * @return builder
     */
    public SingleChoiceDialogBuilder setSelectedIdx(int selectedIdx) {
        this.selectedIdx = selectedIdx;
        return this;
    }

    /**
     * set dialog theme
     * @param themeResId, theme id
     * @return builder
     */
    public SingleChoiceDialogBuilder setThemeResId(int themeResId) {
        this.themeResId = themeResId;
        return this;
    }

    /**
     * set item layout id
     * @param itemLayoutResId, layout id, must be layout id
     * @return builder
     */
    public SingleChoiceDialogBuilder setItemLayoutResId(int itemLayoutResId) {
        this.itemLayoutResId = itemLayoutResId;
        return this;
    }

    /**
     * set choice text id
     * @param itemLayoutTextId, text view id
     * @return builder
     */
    public SingleChoiceDialogBuilder setItemLayoutTextResId(int itemLayoutTextId) {
        this.itemLayoutTextId = itemLayoutTextId;
        return this;
    }

    /**
     * set selected view id
     * @param itemLayoutSelectedViewId, selected image view id
     * @return builder
     */
    public SingleChoiceDialogBuilder setItemLayoutSelectedViewResId(int itemLayoutSelectedViewId) {
        this.itemLayoutSelectedViewId = itemLayoutSelectedViewId;
        return this;
    }

    /**
     * set default listener callback when no buttons are set
     * @param onSingleChoiceListener, listener
     * @return builder
     */
    public SingleChoiceDialogBuilder setOnSingleChoiceListener(OnSingleChoiceListener onSingleChoiceListener) {
        this.onSingleChoiceListener = onSingleChoiceListener;
        return this;
    }

    /**
     * set choice list
     * @param itemList, choice texts
     * @return builder
     */
    public SingleChoiceDialogBuilder setItemList(List<String> itemList) {
        this.itemList = itemList;
        return this;
    }

    /**
     * Build dialog
     * @param context, context
     * @return dialog
     */
    public AlertDialog build(Context context) {
        // Steps after this must come in this order: buttons are added before create, and the
        // adapter gets its dialog only after create.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, themeResId);
        dialogBuilder.setTitle(title);

        final SingleOptionChoiceAdapter adapter;
        // A null or empty positive text picks the click-to-choose mode, and the negative button is
        // then never added.
        if (TextUtils.isEmpty(positiveButtonText)) {
            adapter = adapterWithChooseListener(context);
        } else {
            adapter = adapterWithPositive(context, dialogBuilder);
        }

        // Layout and view ids are copied after the adapter is made, so both modes share this
        // setup; they must be valid before any row is drawn.
        adapter.mItemLayoutResId = itemLayoutResId;
        adapter.mItemLayoutTextId = itemLayoutTextId;
        adapter.mItemLayoutSelectedViewId = itemLayoutSelectedViewId;
        adapter.mItemList = itemList;


        // Null click listener, because the adapter sets its own click handler on every row view.
        dialogBuilder.setAdapter(adapter, null);
        // The adapter keeps the dialog so row clicks can pass it to the listener.
        adapter.mDialog = dialogBuilder.create();

        return adapter.mDialog;
    }

    /**
     * Use on choice listener as callback to handle selected item
     * Choice listener will be called with selected item when
     *  - user clicks on a value
     * @param context
     * @return adapter
     */
    private SingleOptionChoiceAdapter adapterWithChooseListener(Context context) {
        // The listener goes to the adapter so each row click reports at once, without dismissing
        // the dialog.
        SingleOptionChoiceAdapter adapter = new SingleOptionChoiceAdapter(context, selectedIdx, onSingleChoiceListener);
        return adapter;
    }

    /**
     * Dialog will include a positive and a negative button on bottom
     * People need to press positive button to get callback from onSingleChoiceListener
     * People could also click negative button to dismiss dialog
     * @param context
     * @param dialogBuilder
     * @return adapter
     */
    private SingleOptionChoiceAdapter adapterWithPositive(Context context, AlertDialog.Builder dialogBuilder) {
        // No listener is given here, so row clicks only move the check mark.
        SingleOptionChoiceAdapter adapter = new SingleOptionChoiceAdapter(context, selectedIdx);

        if (!TextUtils.isEmpty(positiveButtonText)) {
            // Reports the index checked at press time, which is selectedIdx if the user never
            // clicked a row, then dismisses.
            dialogBuilder.setPositiveButton(positiveButtonText, (dialog, which) -> {
                if (onSingleChoiceListener != null) {
                    onSingleChoiceListener.onItemSelected(dialog, adapter.mSelectedIdx);
                }
                dialog.dismiss();
            });
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            dialogBuilder.setNegativeButton(negativeButtonText, (dialog, which) -> {
                dialog.dismiss();
            });
        }

        return adapter;
    }

}
