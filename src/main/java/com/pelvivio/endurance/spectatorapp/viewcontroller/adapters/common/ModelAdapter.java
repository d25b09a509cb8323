/*
 * BaseAdapter built on ModelViewHolder rows that can itself be bound like a model view: onBind
 * replaces the whole list and refreshes every row. The one-argument constructor starts from an
 * empty, mutable list.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common;

import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter<T> extends BaseAdapter<T, ModelViewHolder<T>> implements IModelView<List<T>> {

    public ModelAdapter(int layoutResId) {
        this(new ArrayList<>(), layoutResId);
    }

    public ModelAdapter(List<T> data, int layoutResId) {
        super(data, layoutResId, ModelViewHolder::new);
    }

    @Override
    public void onBind(List<T> data) {
        setData(data);
    }

}
