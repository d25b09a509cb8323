/*
 * Turns a module configuration entry into a navigation item whose target is a Fragment created by
 * reflection from the entry's class name. The constructor computes the uppercased title first and
 * then the fragment, which receives the entry serialized as JSON plus an open-event name from
 * FlurryManager as arguments. getTitle replaces the configured title with the event name for the
 * home module when only one event is configured. The single-tile flag always starts false until
 * set.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.FlurryManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;

public class Module extends Navigation<ConfigEntity.ModulesEntity, Fragment> {
    private static final String TAG = Module.class.getSimpleName();

    private static final String MODULE_CLASS_TEMPLATE = "%s.viewcontroller.fragments.modules.%sFragment";

    private Context mContext;
    private boolean mSingleTile;

    public Module(ConfigEntity.ModulesEntity entity, Context context) {
        super(entity);
        mContext = context;
        mTitle = buildTitle();
        mTarget = buildFragment(context);
        mSingleTile = false;
    }

    @Override
    public String getId() {
        return mEntity.getId();
    }

    public String getName() {
        return mEntity.getClassX();
    }

    /**
     * Uses the title from the entry's params and falls back to an empty string when params or
     * their title is missing, so the result is never null.
     */
    public String buildTitle() {
        String title = "";
        if (mEntity.getParams() != null && mEntity.getParams().getTitle() != null) {
            title = mEntity.getParams().getTitle();
        }

        return title.toUpperCase();
    }

    private Fragment buildFragment(Context context) {
        Fragment fragment = null;

        try {
            String packageName = context.getString(R.string.source_code_root);
            String className = mEntity.getClassX();

            // With a root of "<root>" and class "Photo", this gives
            // "<root>.viewcontroller.fragments.modules.PhotoFragment".
            // The class name is capitalized first, so the "home" module gives HomeFragment.
            String name = String.format(MODULE_CLASS_TEMPLATE, packageName, StringUtils.capitalize(className));
            // Any failure here, such as no class by that name or a class that is not a Fragment,
            // is logged and leaves the result null, so getTarget() can return null.
            fragment = (Fragment) Class.forName(name).newInstance();

            Bundle bundle = new Bundle();
            bundle.putString("module", StorageUtils.getDefaultGson().toJson(mEntity));
            bundle.putString("flurry_event", FlurryManager.getOpenEventByModule(className));
            fragment.setArguments(bundle);

        } catch (Exception e) {
            Log.d(TAG, "Build fragment error", e);
        }

        return fragment;
    }

    /**
     * These names are matched exactly against getName() in Tile's small-icon lookup; HOME is
     * compared ignoring case in getTitle.
     */
    public static final String EVENT_DETAILS = "EventDetails";
    public static final String HOME = "home";
    public static final String PHOTO = "Photo";
    public static final String COURSE_MAP = "CourseMap";
    public static final String MY_FAVORITE = "MyFavorite";
    public static final String LEADER_BOARD = "Leaderboard";
    public static final String MESSAGES = "Messages";

    @Override
    public String getTitle() {
        if (!ConfigurationManager.isMultiEvent() && HOME.equalsIgnoreCase(mEntity.getClassX()))
            return ConfigurationManager.getEventName().toUpperCase();

        return super.getTitle();
    }

    public boolean isSingleTile() {
        return mSingleTile;
    }

    public void setSingleTile(boolean singleTile) {
        this.mSingleTile = singleTile;
    }

}
