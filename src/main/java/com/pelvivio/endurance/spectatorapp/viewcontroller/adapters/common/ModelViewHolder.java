/*
 * Holder that forwards each bound item to its row view when that view implements IModelView, and
 * still records the item for click events.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common;

import android.view.View;

import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

public class ModelViewHolder<T> extends BaseViewHolder<T> {

    private IModelView<T> mModelView;

    public ModelViewHolder(View itemView) {
        super(itemView);
        // Other views leave mModelView null, so updateItem only records the item.
        if (itemView instanceof IModelView) {
            mModelView = (IModelView<T>) itemView;
        }
    }

    @Override
    public void updateItem(T item) {
        super.updateItem(item);
        if (mModelView != null) {
            mModelView.onBind(item);
        }
    }

}
