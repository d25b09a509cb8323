package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * A module's params in the event config, with the header image of the home module and the types
 * of the course landmarks and go-to points.
 */
public class ExtParamsEntity extends ConfigEntity.ModulesEntity.ParamsEntity {

    /**
     * Only the home module's params carry a header image, so for other modules this stays null.
     */
    private HeaderImageEntity headerImage;

    public HeaderImageEntity getHeaderImage() {
        return headerImage;
    }

    /**
     * Holds only the image URL. There are no setters, so the value comes from the parsed config.
     */
    public static class HeaderImageEntity {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * A kind of landmark on the course map; styleIdPrefix picks its placemarks out of the KML.
     */
    public static class LandmarkerEntity {
        private String name;
        private String icon;
        /**
         * This is a prefix, not a full style id. Every placemark whose style id starts with it
         * belongs to this landmark kind.
         */
        private String styleIdPrefix;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getStyleIdPrefix() {
            return styleIdPrefix;
        }
    }

    /**
     * A point the course map can jump to, such as the start or the finish.
     */
    public static class GotoEntity {
        private String name;
        private String icon;
        private String placemarkId;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getPlacemarkId() {
            return placemarkId;
        }
    }
}
