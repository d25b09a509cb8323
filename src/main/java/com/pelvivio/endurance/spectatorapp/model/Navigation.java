/*
 * Generic base for navigation items, pairing a configuration entity with a target and holding a
 * title, icon and id that subclasses fill in or override. getTitle(Context) builds on getTitle(),
 * so an overridden getTitle also changes which localized string is looked up.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;

public class Navigation<Entity, Target> {

    protected static final String TITLE_RESOURCE_PREFIX = "module_title_";

    protected String mTitle;
    protected String mIcon;
    protected Entity mEntity;
    protected Target mTarget;
    protected String mId;

    public Navigation(Entity entity) {
        mEntity = entity;
    }

    public Target getTarget() {
        return mTarget;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Looks up a string resource named by the "module_title_" prefix plus the lowercased title
     * passed through spaceToUnderscore, and falls back to the raw title when that lookup is empty;
     * getTitle() must not return null here.
     */
    public String getTitle(Context context) {

        String rawTitle = getTitle();
        String localeKey = TITLE_RESOURCE_PREFIX + StringUtils.spaceToUnderscore(rawTitle.toLowerCase());
        String title = ResourceUtils.getString(context, localeKey);

        return !TextUtils.isEmpty(title) ? title : rawTitle;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setTarget(Target target) {
        this.mTarget = target;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    @Override
    public String toString() {
        return "Navigation{" +
                "mTitle='" + mTitle + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mEntity=" + mEntity +
                ", mTarget=" + mTarget +
                ", mId='" + mId + '\'' +
                '}';
    }

}
