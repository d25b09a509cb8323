/*
 * Models an event configuration as a tree of plain objects filled from JSON by Gson, whose
 * SerializedName annotations map differently spelled or reserved keys onto fields. The top level
 * holds event ids, feature flags and lists of tiles, livebars, modules, courses, fundraising
 * providers and distance rules, and each list element is a nested static class of getters and
 * setters. Beyond storage, the top level offers a lookup of a module by id and a check for
 * distance rules, while each course can report whether its file is KMZ and whether it was
 * uploaded. Gson leaves object and list fields null when their keys are absent, so readers should
 * null-check them.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import pelvirel.app.event.DistanceRule;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigEntity {
    private String productID;
    private String eventID;
    /**
     * Primitive booleans, so a config missing these keys reads them as false rather than null.
     */
    private boolean enableLiveResults;
    private boolean enableCourseTracking;
    private ThemeEntity theme;
    /**
     * Read from either "ralnevan" or "xitify", so both spellings of the key fill this field.
     */
    @SerializedName(value = "ralnevan", alternate = {"xitify"})
    private RalnevanEntity ralnevan;
    /**
     * Tiles, livebars and modules keep the order of the JSON arrays, and findModule scans modules
     * in that order.
     */
    private List<TilesEntity> tiles;
    private List<LivebarsEntity> livebars;
    private List<ModulesEntity> modules;
    private String trackingDataSource;
    private String seriesId;
    private String seriesName;
    private List<CourseEntity> courses;
    private List<FundraisingProvidersEntity> fundraisingProviders;
    /**
     * The JSON key is singular, distanceRule, although the field holds a list; the field can be
     * renamed freely, but the annotation value must stay as it is to keep reading the same key.
     */
    @SerializedName("distanceRule")
    private List<DistanceRule> distanceRules;

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public void setEnableLiveResults(boolean enableLiveResults) {
        this.enableLiveResults = enableLiveResults;
    }

    public void setEnableCourseTracking(boolean enableCourseTracking) {
        this.enableCourseTracking = enableCourseTracking;
    }

    public void setTheme(ThemeEntity theme) {
        this.theme = theme;
    }

    public void setRalnevan(RalnevanEntity ralnevan) {
        this.ralnevan = ralnevan;
    }

    public void setTiles(List<TilesEntity> tiles) {
        this.tiles = tiles;
    }

    public void setLivebars(List<LivebarsEntity> livebars) {
        this.livebars = livebars;
    }

    public void setModules(List<ModulesEntity> modules) {
        this.modules = modules;
    }

    public String getProductID() {
        return productID;
    }

    public String getEventID() {
        return eventID;
    }

    public boolean getEnableLiveResults() {
        return enableLiveResults;
    }

    public boolean getEnableCourseTracking() {
        return enableCourseTracking;
    }

    public ThemeEntity getTheme() {
        return theme;
    }

    public RalnevanEntity getRalnevan() {
        return ralnevan;
    }

    public List<TilesEntity> getTiles() {
        return tiles;
    }

    public List<LivebarsEntity> getLivebars() {
        return livebars;
    }

    public List<ModulesEntity> getModules() {
        return modules;
    }

    public String getTrackingDataSource() {
        return trackingDataSource;
    }

    public void setTrackingDataSource(String trackingDataSource) {
        this.trackingDataSource = trackingDataSource;
    }

    public List<CourseEntity> getCourses() {
        return courses;
    }

    public void setCourses(List<CourseEntity> courses) {
        this.courses = courses;
    }

    public List<FundraisingProvidersEntity> getFundraisingProviders() {
        return fundraisingProviders;
    }

    public void setFundraisingProviders(List<FundraisingProvidersEntity> fundraisingProviders) {
        this.fundraisingProviders = fundraisingProviders;
    }

    /**
     * Finds a module.
     *
     * @param moduleId module id
     * @return a module
     */
    public ModulesEntity findModule(String moduleId) {
        // Walks modules in order and returns the first whose id equals moduleId, so with duplicate
        // ids the earlier entry wins; it returns null when modules is null, empty or has no match.
        // moduleId must not be null while the list has entries, because equals is called on it; a
        // module with a null id just fails to match, e.g. findModule("map") skips an entry with id
        // null and returns a later one with id "map".
        if (modules != null) {
            for (ModulesEntity module : modules) {
                if (moduleId.equals(module.getId())) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * True only for a non-null, non-empty list: null gives false, an empty list gives false, a
     * single rule gives true.
     */
    public boolean hasDistanceRules() {
        return distanceRules != null && !distanceRules.isEmpty();
    }

    public void setDistanceRules(List<DistanceRule> distanceRules) {
        this.distanceRules = distanceRules;
    }

    public List<DistanceRule> getDistanceRules() {
        return distanceRules;
    }

    /**
     * One livebar entry of four strings passed through unchanged; the class parses none of them,
     * so any meaning of type or target lies with whoever reads them.
     */
    public static class LivebarsEntity {
        private String type;
        private String target;
        private String title;
        private String icon;

        public void setType(String type) {
            this.type = type;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getType() {
            return type;
        }

        public String getTarget() {
            return target;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * The same four strings as a livebar plus size, which is likewise kept as raw text and is not
     * parsed or checked here.
     */
    public static class TilesEntity {
        private String type;
        private String target;
        private String title;
        private String icon;
        private String size;

        public void setType(String type) {
            this.type = type;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getType() {
            return type;
        }

        public String getTarget() {
            return target;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getSize() {
            return size;
        }
    }

    /**
     * Holds three keys as strings with underscored names; since they carry no SerializedName, Gson
     * reads each from a JSON key spelled exactly like the field, so renaming a field changes the
     * key it is read from.
     */
    public static class RalnevanEntity {
        private String key_iPhone;
        private String senderID_GCM;
        private String key_GCM;

        public void setKey_iPhone(String key_iPhone) {
            this.key_iPhone = key_iPhone;
        }

        public void setSenderID_GCM(String senderID_GCM) {
            this.senderID_GCM = senderID_GCM;
        }

        public void setKey_GCM(String key_GCM) {
            this.key_GCM = key_GCM;
        }

        public String getKey_iPhone() {
            return key_iPhone;
        }

        public String getSenderID_GCM() {
            return senderID_GCM;
        }

        public String getKey_GCM() {
            return key_GCM;
        }
    }

    public static class ThemeEntity {
        /**
         * Each annotation names the key Gson writes and the key it also accepts when reading; if
         * both appear in one object, the value processed last is kept.
         */
        @SerializedName(value = "colorStyle", alternate = {"primaryColor"})
        private String colorStyle;
        /**
         * Read from the key fontColor, not fontStyle, so the accessor names and the JSON key
         * differ.
         */
        @SerializedName("fontColor")
        private String fontStyle;
        @SerializedName(value = "logo", alternate = {"logoImage"})
        private String logo;
        @SerializedName(value = "splashScreen", alternate = {"splashImage"})
        private String splashScreen;
        /**
         * These two carry no annotation, so their keys match the field names exactly, including
         * the spelling backgroudColor as written; changing either field name changes the key that
         * is read.
         */
        private String logoIcon;
        private String backgroudColor;

        public void setSplashScreen(String splashScreen) {
            this.splashScreen = splashScreen;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setColorStyle(String colorStyle) {
            this.colorStyle = colorStyle;
        }

        public void setFontStyle(String fontStyle) {
            this.fontStyle = fontStyle;
        }

        public void setBackgroudColor(String backgroudColor) {
            this.backgroudColor = backgroudColor;
        }

        public String getSplashScreen() {
            return splashScreen;
        }

        public String getLogo() {
            return logo;
        }

        public String getColorStyle() {
            return colorStyle;
        }

        public String getFontStyle() {
            return fontStyle;
        }

        public String getBackgroudColor() {
            return backgroudColor;
        }

        public String getLogoIcon() {
            return logoIcon;
        }

        public void setLogoIcon(String logoIcon) {
            this.logoIcon = logoIcon;
        }
    }

    public static class ModulesEntity {
        private String id;
        /**
         * Read from the JSON key class, which cannot be a Java field name because it is a reserved
         * word.
         */
        @SerializedName("class")
        private String classX;
        private ExtParamsEntity params;

        public void setId(String id) {
            this.id = id;
        }

        public void setClassX(String classX) {
            this.classX = classX;
        }

        public void setParams(ExtParamsEntity params) {
            this.params = params;
        }

        public String getId() {
            return id;
        }

        public String getClassX() {
            return classX;
        }

        public ExtParamsEntity getParams() {
            return params;
        }

        /**
         * Flat settings block for a module; the boolean flags are primitives and read as false
         * when missing, while the strings and the hashtag list stay null.
         */
        public static class ParamsEntity {
            private String title;
            private List<String> hashtag;
            private String kml;
            private String url;
            private boolean enableFriendFinder;
            private boolean hideActiveLogo;
            private boolean enableParticipantList;
            private String offlineMap;
            private boolean enableHeaderMask;

            public void setTitle(String title) {
                this.title = title;
            }

            /**
             * The field is hashtag but the accessors say HashTag; Gson reads the field itself, so
             * the JSON key stays hashtag.
             */
            public void setHashTag(List<String> hashtag) {
                this.hashtag = hashtag;
            }

            public String getTitle() {
                return title;
            }

            public List<String> getHashTag() {
                return hashtag;
            }

            public String getKml() {
                return kml;
            }

            public void setKml(String kml) {
                this.kml = kml;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public boolean isEnableFriendFinder() {
                return enableFriendFinder;
            }

            public boolean isHideActiveLogo() {
                return hideActiveLogo;
            }

            public void setHideActiveLogo(boolean hideActiveLogo) {
                this.hideActiveLogo = hideActiveLogo;
            }

            public void setEnableFriendFinder(boolean enableFriendFinder) {
                this.enableFriendFinder = enableFriendFinder;
            }

            public boolean isEnableParticipantList() {
                return enableParticipantList;
            }

            public void setEnableParticipantList(boolean enableParticipantList) {
                this.enableParticipantList = enableParticipantList;
            }

            public String getOfflineMap() {
                return offlineMap;
            }

            public void setOfflineMap(String offlineMap) {
                this.offlineMap = offlineMap;
            }

            public boolean isEnableHeaderMask() {
                return enableHeaderMask;
            }

            public void setEnableHeaderMask(boolean enableHeaderMask) {
                this.enableHeaderMask = enableHeaderMask;
            }
        }
    }

    /**
     * A course with a primitive int id, so a course without an id reads as 0; stages keep the
     * order of the JSON array.
     */
    public static class CourseEntity {
        private int id;
        private String name;
        private String kml;
        private String sport;
        private String distance;
        private String createMode;
        private String fileExtension;
        private List<StageEntity> stages;
        private List<ExtParamsEntity.LandmarkerEntity> landmarkers;
        /**
         * Read from the JSON key goto, a reserved word in Java, hence the field name gotoX.
         */
        @SerializedName("goto")
        private List<ExtParamsEntity.GotoEntity> gotoX;

        public int getId() {
            return this.id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKml() {
            return kml;
        }

        public void setKml(String kml) {
            this.kml = kml;
        }

        public String getSport() {
            return sport;
        }

        public void setSport(String sport) {
            this.sport = sport;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public List<StageEntity> getStages() {
            return stages;
        }

        public void setStages(List<StageEntity> stages) {
            this.stages = stages;
        }

        public List<ExtParamsEntity.LandmarkerEntity> getLandmarkers() {
            return landmarkers;
        }

        public void setLandmarkers(List<ExtParamsEntity.LandmarkerEntity> landmarkers) {
            this.landmarkers = landmarkers;
        }

        public List<ExtParamsEntity.GotoEntity> getGotoX() {
            return gotoX;
        }

        public void setGotoX(List<ExtParamsEntity.GotoEntity> gotoX) {
            this.gotoX = gotoX;
        }

        public String getCreateMode() {
            return createMode;
        }

        public void setCreateMode(String createMode) {
            this.createMode = createMode;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        public void setFileExtension(String fileExtension) {
            this.fileExtension = fileExtension;
        }

        /**
         * Case-insensitive test of fileExtension: "kmz" and "KMZ" give true, "kml" and null give
         * false, and no leading dot is stripped, so ".kmz" also gives false.
         */
        public boolean isKmz() {
            return fileExtension != null && fileExtension.equalsIgnoreCase("kmz");
        }

        /**
         * Case-insensitive test of createMode against upload: "Upload" gives true, while null or
         * any other mode gives false.
         */
        public boolean isKmlUpload() {
            return createMode != null && createMode.equalsIgnoreCase("upload");
        }

        /**
         * A stage within a course; sequence is a primitive int, so a stage without one reads as 0,
         * and nothing here sorts stages by it.
         */
        public static class StageEntity {
            private int sequence;
            private String name;
            private String placemarkId;
            private String sportType;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPlacemarkId() {
                return placemarkId;
            }

            public void setPlacemarkId(String placemarkId) {
                this.placemarkId = placemarkId;
            }

            public int getSequence() {
                return sequence;
            }

            public void setSequence(int sequence) {
                this.sequence = sequence;
            }

            public String getSportType() {
                return sportType;
            }

            public void setSportType(String sportType) {
                this.sportType = sportType;
            }
        }
    }

    /**
     * Connection settings for one fundraising provider, all strings stored as read with no checks,
     * so any of them is null when the JSON omits it.
     */
    public static class FundraisingProvidersEntity {
        private String type;
        private String apiEndPoint;
        private String apiKey;
        private String apiToken;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getApiEndPoint() {
            return apiEndPoint;
        }

        public void setApiEndPoint(String apiEndPoint) {
            this.apiEndPoint = apiEndPoint;
        }

        public String getApiKey() {
            return apiKey;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        public String getApiToken() {
            return apiToken;
        }

        public void setApiToken(String apiToken) {
            this.apiToken = apiToken;
        }
    }
}
