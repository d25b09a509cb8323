/*
 * Extends SimpleAdapter to show rows of people from maps. The parent fills each row's views; then
 * the row and its avatar and action views are tagged with a ViewHolder built from the same map,
 * and the action and unread views are shown or hidden from it. Avatar values arrive in
 * setViewImage as strings in one of four forms: empty, an abbreviation icon marked by a prefix, a
 * numeric drawable resource id, or a URL loaded with a circular crop. Subclasses override
 * createViewHolder to supply their own holder type.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.utils.CircleTransform;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.JavaBeanConverter;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class SimplePeopleAdapter extends SimpleAdapter {

    /**
     * Marks an avatar value to be drawn as an abbreviation icon; for example, "{abbrIcon-AB}"
     * draws the text AB.
     */
    protected static final String ABBR_ICON_PREFIX = "{abbrIcon-";
    private CircleTransform mCircleTransform;
    protected Context mContext;

    public SimplePeopleAdapter(Context context,
                               List<? extends Map<String, ?>> data,
                               int resource,
                               String[] from,
                               int[] to) {
        super(context, data, resource, from, to);
        mContext = context;
        mCircleTransform = new CircleTransform(context);
    }

    /**
     * SimpleAdapter calls this for image views whose bound value is not an Integer, passing that
     * value as text.
     */
    @Override
    public void setViewImage(ImageView v, String imageUrl) {

        // An empty value shows the default avatar, in place of a recycled row's image or download.
        if (TextUtils.isEmpty(imageUrl)) {
            Picasso.get().cancelRequest(v);
            v.setImageResource(R.drawable.default_avatar);
            return;
        }

        try {

            if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith(ABBR_ICON_PREFIX)){
                // Strips the prefix and every closing brace, so "{abbrIcon-AB}" passes AB to
                // buildAvatar.
                v.setImageDrawable(IconUtils.buildAvatar(mContext, imageUrl.replace(ABBR_ICON_PREFIX, "").replace("}",""), 0));
            } else {
                // A value made only of digits is used as a drawable resource id; anything else
                // throws NumberFormatException and falls to the catch.
                v.setImageResource(Integer.parseInt(imageUrl));
            }

        } catch (NumberFormatException nfe) {

            // Treats the value as a URL, loads it with a circular crop, and shows the default
            // avatar if the load fails.
            FileManager.loadUrl(imageUrl)
                    .error(R.drawable.default_avatar)
                    .transform(mCircleTransform)
                    .into(v);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       // The parent inflates or reuses the row and fills it from the map through the from and to
       // arrays; bindView then adds the tags and visibility.
       View row = super.getView(position, convertView, parent);
        bindView(position, row);

        return row;
    }

    private void bindView(int position, View row) {

        // A new holder is built on every getView call, so the tags match the current position's
        // map even on recycled rows.
        ViewHolder item = createViewHolder(position);

        View avatar = null;
        View action = null;
        View unread = null;

        if (row != null) {

            // The same holder is set on the row, the avatar and the action view, so code holding
            // any of them can read the item through getTag.
            row.setTag(item);
            avatar = row.findViewById(R.id.friend_avatar);
            action = row.findViewById(R.id.friend_action);
            unread = row.findViewById(R.id.unread);
        }

        if (avatar != null) {
            avatar.setTag(item);
        }

        if (action != null) {

            action.setTag(item);

            // Action and unread views are shown or hidden here to match the current item.
            if (!TextUtils.isEmpty(item.getAction())) {
                action.setVisibility(View.VISIBLE);
            } else {
                action.setVisibility(View.GONE);
            }
        }

        if (unread != null) {
            // Reads the field directly; a holder built empty has it false, which hides the unread
            // marker.
            unread.setVisibility(item.isUnread ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the holder from the row's map with JavaBeanConverter and records the position. A
     * non-map item or a null result gives an empty holder, whose fields are null, false or 0.
     */
    protected ViewHolder createViewHolder (int position) {

        ViewHolder holder = null;

        Object item=getItem(position);
        if (item instanceof Map<?, ?>) {
            holder = JavaBeanConverter.convertToBean((Map<String, Object>) item, ViewHolder.class);
        }

        if(holder == null) {
            holder = new ViewHolder();
        }

        holder.setPosition(position);

        return holder;
    }

    /**
     * Per-row data bean holding the shown strings, two flags and the row position; it is stored as
     * a view tag rather than used for view lookups.
     */
    public static class ViewHolder {

        String id;
        String avatar;
        String name;
        String status;
        String action;
        boolean isChecked;
        int position;
        boolean isUnread;

        public void setId(String id) {
            this.id = id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getStatus() {
            return status;
        }

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getAction() {
            return action;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean isUnread() {
            return isUnread;
        }

        public void setIsUnread(boolean unread) {
            this.isUnread = unread;
        }
    }
}
