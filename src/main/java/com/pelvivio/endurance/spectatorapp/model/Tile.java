/*
 * Represents a tile entry from the configuration whose target, set later through setTarget, is a
 * Module, a Link or something else. Title, icon and size come straight from the entry, and the
 * target's kind decides both the placeholder drawable and the small icon string. A layout id of 0
 * means the tile has no custom layout.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;

public class Tile<T> extends Navigation<ConfigEntity.TilesEntity, T> {

    private static final String TAG = Tile.class.getSimpleName();

    private static final String DEFAULT_PREFIX = "default_";
    private static final String LINK = "link";

    private int mTileLayout;

    public Tile(ConfigEntity.TilesEntity entity) {
        this(entity, 0);
    }

    public Tile(ConfigEntity.TilesEntity entity, int tileLayout) {
        super(entity);
        mTileLayout = tileLayout;
    }

    public int getTileLayout() {
        return mTileLayout;
    }

    public boolean hasTileLayout() {
        return mTileLayout != 0;
    }

    public String getSize() {
        return mEntity.getSize();
    }

    @Override
    public String getTitle() {
        return mEntity.getTitle();
    }

    @Override
    public String getIcon() {
        return mEntity.getIcon();
    }

    /**
     * Builds a drawable key from the target kind and the entry's target: a Link target with entry
     * target "banner" gives "default_link_banner", while a target that is neither Module nor Link,
     * including one not yet set, gives "default__banner". If the lookup throws, the generic
     * default thumbnail is used.
     */
    public int getPlaceholder(Context context) {

        T module = getTarget();
        String target = mEntity.getTarget();

        String prefix = module instanceof Module ? StringUtils.pascalToUnderscore(((Module) module).getName()) :
                module instanceof Link ? LINK : "";

        String key = DEFAULT_PREFIX + prefix + "_" + target;

        int drawableId;
        try {
            drawableId = ResourceUtils.getEventDrawableRes(key);
        } catch (Exception e) {
            Log.d(TAG, "Error key: " + key, e);
            drawableId = R.drawable.default_thumbnail;
        }

        return drawableId;
    }

    public String getSmallIcon(Context context) {

        // A null context yields an empty string, as does any module name not listed below,
        // including "home"; names must match exactly in case.
        if (context == null) return "";

        String module;
        T target = getTarget();

        if (target instanceof  Module) {
            module = ((Module) target).getName();
        } else if (target instanceof Link){
            module = "Link";
        } else {
            module = "";
        }

        // -1 marks that no case matched.
        int iconId = -1;
        switch (module) {
            case Module.EVENT_DETAILS:
                iconId = R.string.module_icon_event_details;
                break;
            case Module.PHOTO:
                iconId = R.string.module_icon_photo;
                break;
            case Module.COURSE_MAP:
                iconId = R.string.module_icon_course_map;
                break;
            case Module.MY_FAVORITE:
                iconId = R.string.module_icon_my_favorite;
                break;
            case Module.LEADER_BOARD:
                iconId = R.string.module_icon_leader_board;
                break;
            case Module.MESSAGES:
                iconId = R.string.module_icon_messages;
                break;
            case "Link":
                iconId = R.string.icon_link_solid;
                break;

            default:
                break;
        }

        return iconId != -1 ? context.getResources().getString(iconId) : "";
    }

}
