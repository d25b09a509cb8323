package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * The application's own config (GET app/config): the image URLs the launcher and the event list
 * show.
 */
public class AppConfigEntity {

    /**
     * Each URL is null when the config leaves it out.
     */
    private String logo;
    private String logoIcon;
    private String splashScreen;

    public String getLogo() {
        return logo;
    }

    public String getLogoIcon() {
        return logoIcon;
    }

    public String getSplashScreen() {
        return splashScreen;
    }
}
