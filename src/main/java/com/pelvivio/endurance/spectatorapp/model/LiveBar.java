/*
 * Represents one live-bar entry from the configuration as a navigation item with an unread count
 * and unread flag fixed at construction. The icon string is derived once in the constructor from
 * the entry's icon id, while the title is always read straight from the entry.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;

/**
 * Interface component live bar
 */

public class LiveBar<T> extends Navigation<ConfigEntity.LivebarsEntity, T> {

    private final String ICON_PREFIX = "icon-";
    private final String ICON_TEMPLATE = "{ac-%s}";

    private int mUnreadCount;
    private boolean mHasUnread;

    public LiveBar(ConfigEntity.LivebarsEntity entity) {
        this(entity, 0, false);
    }

    public LiveBar(ConfigEntity.LivebarsEntity entity, int unreadCount) {
        this(entity, unreadCount, false);
    }

    public LiveBar(ConfigEntity.LivebarsEntity entity, boolean hasUnread) {
        this(entity, 0, hasUnread);
    }

    /**
     * The other constructors delegate here with 0 and false as defaults; buildIcon runs after
     * super because it reads mEntity.
     */
    public LiveBar(ConfigEntity.LivebarsEntity entity, int unreadCount, boolean hasUnreadFlag) {
        super(entity);
        this.mUnreadCount = unreadCount;
        this.mHasUnread = hasUnreadFlag;
        this.mIcon = buildIcon();
    }

    @Override
    public String getTitle() {
        return mEntity.getTitle();
    }

    private String buildIcon() {
        String iconId = mEntity.getIcon();
        String icon = "";
        Uri uri = null;
        try {
            uri = Uri.parse(iconId);
        } catch (Exception e) {
            // unparsable icon id: treated as having no scheme
        }

        // A parsed id with a scheme, such as a web address, gives no icon; an id like "icon-star"
        // becomes "{ac-icon-star}"; any other id, including an empty one, stays an empty string.
        if (uri != null && uri.getScheme() != null) {
            icon = "";
        } else if (!TextUtils.isEmpty(iconId) && iconId.startsWith(ICON_PREFIX)) {
            icon = String.format(ICON_TEMPLATE, iconId);
        }

        // If the result matches the register icon resource, the link icon resource is returned
        // instead.
        if (icon.equals(EventApp.getApplication().getString(R.string.icon_register))) {
            return EventApp.getApplication().getString(R.string.icon_link);
        }
        return icon;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public boolean hasUnread() {
        return mHasUnread;
    }

}
