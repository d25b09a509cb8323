/*
 * Turns the locally stored event configuration into the home screen's live bars and tiles, and
 * also answers theme, logo and event-name lookups. The constructor loads the config and the basic
 * event settings, then passes the distance rules and event dates to the shared default
 * EventConfig, which later decides whether createVirtualRunTile adds a tile. getLiveBars and
 * getTiles walk their configured entries the same way. A "module" entry is resolved to the module
 * whose id equals its target and becomes a Link or a Module target, depending on the module's
 * class, while a "link" entry opens its target as a URL. getLiveBars also caches the message
 * unread count that isMessageUnreadChanged later compares against.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import pelvirel.app.event.EventBasicConfig;
import pelvirel.app.event.EventConfig;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.message.MessageManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.ralnevan.NotificationDBA;

import java.util.ArrayList;
import java.util.List;

import tile.virtualrun.VirtualRunTile;

public class Configuration {
    public static final String MODULE = "module";
    public static final String LINK = "link";

    public static final String MODULE_TYPE_MESSAGE = "message";
    public static final String MODULE_TYPE_PEOPLE = "people";
    public static final String MODULE_TYPE_FAVORITE = "MyFavorite";
    public static final String MODULE_TYPE_COURSE_MAP = "CourseMap";
    public static final String MODULE_TYPE_HOME = "home";

    private Context mContext;
    private ConfigEntity mConfigEntity;
    private EventBasicConfig mEventBasicConfig;
    /**
     * Unread message count captured the last time a message live bar was built; it stays 0 until
     * getLiveBars builds one.
     */
    private int mMessageUnreadCount;

    /**
     * Both configs must be loaded before setupVirtualEventConfig runs, so the virtual event
     * settings exist before getTiles asks for a virtual run tile.
     */
    public Configuration(Context context) {
        mContext = context;

        mConfigEntity = ConfigurationManager.loadLocalConfig(context);
        mEventBasicConfig = ConfigurationManager.loadLocalEventBasicConfig(context);
        setupVirtualEventConfig(mConfigEntity, mEventBasicConfig);
    }

    /**
     * Registers the distance rules and the event's start and end dates with the default
     * EventConfig only when both configs are present and the config has distance rules; otherwise
     * the default config is left unchanged. A null config entity is replaced by one loaded without
     * a context.
     */
    public static void setupVirtualEventConfig(ConfigEntity configEntity, EventBasicConfig eventBasicConfig) {
        if (configEntity == null) {
            configEntity = ConfigurationManager.loadLocalConfig();
        }

        if (configEntity != null && eventBasicConfig != null && configEntity.hasDistanceRules()) {
            EventConfig.getDefaultConfig().setVirtualEventConfig(
                    configEntity.getDistanceRules(), eventBasicConfig.getEventStartDate(), eventBasicConfig.getEventEndDate());
        }
    }

    /**
     * Returns an empty list, never null, when there is no config or no live bars. Entries whose
     * type is neither "module" nor "link" (compared case-insensitively) are skipped, as are
     * course-map modules that canModuleCreate rejects.
     */
    public List<LiveBar> getLiveBars() {
        List<LiveBar> liveBars = new ArrayList<>();

        if (mConfigEntity == null || mConfigEntity.getLivebars() == null) {
            return liveBars;
        }

        for (ConfigEntity.LivebarsEntity livebar : mConfigEntity.getLivebars()) {
            LiveBar liveBarItem;
            if (MODULE.equalsIgnoreCase(livebar.getType())) {
                if (mConfigEntity.getModules() == null || !canModuleCreate(livebar.getTitle(), livebar.getTarget())) {
                    continue;
                }

                // A module live bar is added only when a module id equals its target; an unmatched
                // target produces no bar, and a missing modules list skips the bar.
                for (ConfigEntity.ModulesEntity module : mConfigEntity.getModules()) {
                    String moduleId = livebar.getTarget();
                    if (moduleId != null && moduleId.equals(module.getId())) {
                        if (LINK.equalsIgnoreCase(module.getClassX())) {
                            liveBarItem = createLinkLiveBar(livebar, module);
                        } else {
                            liveBarItem = createModuleLiveBar(livebar, module);
                        }
                        liveBars.add(liveBarItem);
                        // Only the first module whose id matches is used.
                        break;
                    }
                }
            } else if (LINK.equalsIgnoreCase(livebar.getType())) {
                liveBarItem = createLinkLiveBar(livebar);
                liveBars.add(liveBarItem);
            }
        }

        return liveBars;
    }

    /**
     * Used for a module whose class is "link": the bar opens the module's params URL and carries
     * the module id on its intent.
     */
    private LiveBar<Link> createLinkLiveBar(ConfigEntity.LivebarsEntity livebar, ConfigEntity.ModulesEntity module) {
        LiveBar<Link> liveBarItem = new LiveBar<>(livebar);
        Link moduleTarget = new Link(module.getParams().getUrl(), mContext);
        moduleTarget.setId(module.getId());
        liveBarItem.setTarget(moduleTarget);
        return liveBarItem;
    }

    /**
     * Plain link bar: the live bar's own target string is the URL.
     */
    private LiveBar<Link> createLinkLiveBar(ConfigEntity.LivebarsEntity livebar) {
        LiveBar<Link> liveBarItem = new LiveBar<>(livebar);
        Link tileTarget = new Link(livebar.getTarget(), mContext);
        liveBarItem.setTarget(tileTarget);
        return liveBarItem;
    }

    /**
     * Badges are chosen by substrings of the lower-cased title. A title containing "message" reads
     * the unread message count and caches it in mMessageUnreadCount. One containing "people" shows
     * a dot when either a participant or a friend is unread. A title containing both gets both;
     * any other title gets 0 and no dot.
     */
    private LiveBar<Module> createModuleLiveBar(ConfigEntity.LivebarsEntity livebar, ConfigEntity.ModulesEntity module) {
        boolean hasUnreadParticipant = false;
        boolean hasUnreadFriend = false;
        int unreadCount = 0;

        String lowerCase = livebar.getTitle().toLowerCase();

        if (lowerCase.contains(MODULE_TYPE_MESSAGE)) {
            MessageManager messageManager = new MessageManager();
            unreadCount = messageManager.getUnreadCount();
            mMessageUnreadCount = unreadCount;
        }

        if (lowerCase.contains(MODULE_TYPE_PEOPLE)) {
            hasUnreadParticipant = ParticipantManager.hasUnreadParticipant(mContext);
            hasUnreadFriend = new FriendManager(mContext).hasUnreadFriend();
        }

        Module moduleTarget = createModule(module, livebar.getTitle());
        LiveBar<Module> liveBarItem = new LiveBar<>(livebar, unreadCount, hasUnreadFriend || hasUnreadParticipant);
        liveBarItem.setTarget(moduleTarget);
        return liveBarItem;
    }

    /**
     * Resolves tiles the same way getLiveBars resolves bars. The early return for a missing config
     * or tile list also skips the virtual run tile; otherwise that tile, when present, is inserted
     * at index 0 so it comes before every configured tile.
     */
    public List<Tile> getTiles() {
        List<Tile> tiles = new ArrayList<>();

        if (mConfigEntity == null || mConfigEntity.getTiles() == null) {
            return tiles;
        }

        for (ConfigEntity.TilesEntity tile : mConfigEntity.getTiles()) {
            if (MODULE.equalsIgnoreCase(tile.getType())) {
                if (mConfigEntity.getModules() == null || !canModuleCreate(tile.getTitle(), tile.getTarget())) {
                    continue;
                }

                for (ConfigEntity.ModulesEntity module : mConfigEntity.getModules()) {
                    String moduleId = tile.getTarget();
                    if (moduleId != null && moduleId.equals(module.getId())) {
                        if (LINK.equalsIgnoreCase(module.getClassX())) {
                            Tile moduleTile = new Tile<>(tile);
                            @SuppressWarnings("unchecked")
                            Link moduleTarget = new Link(module.getParams().getUrl(), mContext);
                            moduleTarget.setId(module.getId());
                            moduleTile.setTarget(moduleTarget);
                            tiles.add(moduleTile);
                            break;
                        } else {
                            Module moduleTarget = createModule(module, tile.getTitle());
                            @SuppressWarnings("unchecked")
                            Tile moduleTile = new Tile<>(tile);
                            moduleTile.setTarget(moduleTarget);
                            tiles.add(moduleTile);
                        }
                        break;
                    }
                }
            } else if (LINK.equalsIgnoreCase(tile.getType())) {
                Tile moduleTile = new Tile<>(tile);
                Link moduleTarget = new Link(tile.getTarget(), mContext);
                moduleTile.setTarget(moduleTarget);
                tiles.add(moduleTile);
            }
        }

        Tile tile = createVirtualRunTile(mContext);
        if (tile != null) {
            tiles.add(0, tile);
        }

        return tiles;
    }

    /**
     * Builds a synthetic 1x1 module tile with its own layout, using the virtual run tile id as the
     * module class, the module id and the tile target. Returns null unless the default EventConfig
     * reports a virtual event.
     */
    public static Tile createVirtualRunTile(Context context) {
        if (!EventConfig.getDefaultConfig().isVirtualEvent()) {
            return null;
        }

        ConfigEntity.ModulesEntity moduleEntity = new ConfigEntity.ModulesEntity();
        moduleEntity.setClassX(VirtualRunTile.getTileId());
        moduleEntity.setId(VirtualRunTile.getTileId());

        String tileName = VirtualRunTile.getTileName(context);
        Module module = createModule(context, moduleEntity, tileName);
        module.setSingleTile(true);

        ConfigEntity.TilesEntity tileEntity = new ConfigEntity.TilesEntity();
        tileEntity.setTitle(tileName);
        tileEntity.setSize("1x1");
        tileEntity.setType("module");
        tileEntity.setTarget(VirtualRunTile.getTileId());

        Tile tile = new Tile(tileEntity, R.layout.tile_virtual_run);
        tile.setId(moduleEntity.getId());
        tile.setTarget(module);

        return tile;
    }

    /**
     * Only a title exactly equal to the course-map string can be rejected; that string falls back
     * to "Course Map" when the resource is empty. Such a tile is hidden when no course has a KML
     * value and the target module has no offline map URL. Every other title passes.
     */
    private boolean canModuleCreate(String title, String target) {
        boolean canCreate = true;

        String courseMapTitle = mContext.getString(R.string.module_title_course_map);
        if (TextUtils.isEmpty(courseMapTitle)) {
            courseMapTitle = "Course Map";
        }

        if (courseMapTitle.equals(title)) {
            boolean hasCoursesAvailable = hasCoursesAvailable();

            ConfigEntity.ModulesEntity module = mConfigEntity.findModule(target);
            boolean hasOfflineMap = module != null
                    && module.getParams() != null
                    && isUrl(module.getParams().getOfflineMap());

            if (!hasCoursesAvailable && !hasOfflineMap) {
                canCreate = false;
            }
        }
        return canCreate;
    }

    /**
     * Returns false for null or empty text and when Uri.parse throws; any other string counts as a
     * URL.
     */
    private boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri.parse(url);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when at least one loaded course has a non-empty KML value. For example, three courses
     * of which two lack KML leave a count of 1, so the result is true.
     */
    public static boolean hasCoursesAvailable() {
        List<ConfigEntity.CourseEntity> courseEntities = ConfigurationManager.loadCourses();
        if (courseEntities.isEmpty()) {
            return false;

        }

        int count = courseEntities.size();
        for (ConfigEntity.CourseEntity course : courseEntities) {
            if (TextUtils.isEmpty(course.getKml())) {
                count -= 1;
            }
        }

        return count > 0;
    }

    private Module createModule(ConfigEntity.ModulesEntity module, String tileTitle) {
        return createModule(mContext, module, tileTitle);
    }

    /**
     * Static so createVirtualRunTile can use it without an instance. When the module entity yields
     * no title, the tile title is used upper-cased, so "Course Map" becomes "COURSE MAP"; an empty
     * tile title leaves the module untitled.
     */
    private static Module createModule(Context context, ConfigEntity.ModulesEntity module, String tileTitle) {
        Module moduleTarget = new Module(module, context);
        if (TextUtils.isEmpty(moduleTarget.getTitle()) && !TextUtils.isEmpty(tileTitle)) {
            moduleTarget.setTitle(tileTitle.toUpperCase());
        }
        return moduleTarget;
    }

    public String getLogoUrl() {
        if (mConfigEntity == null || mConfigEntity.getTheme() == null) {
            return null;
        }
        return mConfigEntity.getTheme().getLogo();
    }

    public String getLogoIconUrl() {
        if (mConfigEntity == null || mConfigEntity.getTheme() == null) {
            return null;
        }
        return mConfigEntity.getTheme().getLogoIcon();

    }

    /**
     * Parses the theme's color string. A missing config or theme, or a string that
     * Color.parseColor rejects, throws, and the catch falls back to the default primary color
     * resource.
     */
    public int getPrimaryColor() {
        try {
            return Color.parseColor(mConfigEntity.getTheme().getColorStyle());

        } catch (Exception ex) {
            return mContext.getResources().getColor(R.color.default_color_primary);
        }
    }

    /**
     * Compares the stored notification unread count with the count cached by the last message live
     * bar; for example, 2 cached and 3 stored gives true. Call getLiveBars first, because until
     * then the cached value is 0.
     */
    public boolean isMessageUnreadChanged() {
        if (new NotificationDBA(mContext).getUnreadNotifCount() != mMessageUnreadCount) {
            return true;
        }
        return false;
    }

    //region local config
    public static int getThemeColor(Context context) {
        return ConfigurationManager.getThemeColor(context);
    }

    public static int getFontColor(Context context) {
        return ConfigurationManager.getFontColor(context);
    }

    public static boolean isEnableCourseTracking(Context context) {
        return ConfigurationManager.isEnableCourseTracking(context);
    }
    //endregion

    public Module getModuleByName(String className) {
        // Returns a Module for the first entry whose class matches case-insensitively, or null.
        // The empty title passed to createModule means no fallback title is applied.
        if (TextUtils.isEmpty(className) || mConfigEntity == null) {
            return null;
        }

        List<ConfigEntity.ModulesEntity> modules = mConfigEntity.getModules();
        if (modules == null || modules.isEmpty()) {
            return null;
        }

        for (ConfigEntity.ModulesEntity module : modules) {
            if (className.equalsIgnoreCase(module.getClassX())) {
                return createModule(module, "");
            }
        }
        return null;
    }

    /**
     * Loads the config afresh, so it works without an instance. Falls back to the app name when
     * there is no config, no modules or no "home" module; otherwise it uses the params title of
     * the first home module.
     */
    public static String getEventName(Context context) {
        String eventName = context.getString(R.string.app_name);

        ConfigEntity configEntity = ConfigurationManager.loadLocalConfig(context);
        if (configEntity == null) {
            return eventName;
        }

        List<ConfigEntity.ModulesEntity> modules = configEntity.getModules();
        if (modules == null || modules.isEmpty()) {
            return eventName;
        }

        for (ConfigEntity.ModulesEntity module : modules) {
            if (MODULE_TYPE_HOME.equalsIgnoreCase(module.getClassX())) {
                eventName = module.getParams().getTitle();
                break;
            }
        }

        return eventName;
    }
}
