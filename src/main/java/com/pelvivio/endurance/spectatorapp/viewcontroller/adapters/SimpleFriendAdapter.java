/*
 * Reuses the people list adapter for friends, swapping in a holder type that can also carry a
 * FriendEntity. JavaBeanConverter turns each row's map into this holder, and an empty holder is
 * used when the item is not a map or conversion gives null.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.model.pojo.FriendEntity;
import com.pelvivio.endurance.spectatorapp.utils.JavaBeanConverter;

import java.util.List;
import java.util.Map;

public class SimpleFriendAdapter extends SimplePeopleAdapter{

    public SimpleFriendAdapter(Context context,
                               List<? extends Map<String, ?>> data,
                               int resource,
                               String[] from,
                               int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    protected ViewHolder createViewHolder (int position) {
        ViewHolder holder = null;
        final Object item=getItem(position);
        if (item instanceof Map<?, ?>) {
            holder = JavaBeanConverter.convertToBean((Map<String, Object>) item, ViewHolder.class);
        }
        return holder == null ? new ViewHolder() : holder;
    }

    public static class ViewHolder extends SimplePeopleAdapter.ViewHolder {

        private FriendEntity entity;

        public FriendEntity getEntity() {
            return entity;
        }

        public void setEntity(FriendEntity entity) {
            this.entity = entity;
        }
    }
}
