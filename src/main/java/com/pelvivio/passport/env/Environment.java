/*
 * The two base URLs are fixed when the object is built. The app credentials, redirect URL and
 * locale are set afterwards and stay null until then, and the terms and privacy links are built
 * from the auth base URL.
 */
package com.pelvivio.passport.env;

/**
 * One passport environment: the auth base URL (sign-in, token, account requests), the mobile base
 * URL (logged-in user requests), the app credentials registered there and the locale pages are
 * shown in.
 */
public class Environment {
    private final String mPassportUrl;
    private final String mMobileUrl;

    private String mAppId;
    private String mAppSecret;
    private String mRedirectUrl;
    /**
     * Read each time a link is built, so setting it later changes only the links made after that.
     */
    private String mLocale;

    public Environment(String passportUrl, String mobileUrl) {
        mPassportUrl = passportUrl;
        mMobileUrl = mobileUrl;
    }

    public String getPassportUrl() {
        return mPassportUrl;
    }

    public String getMobileUrl() {
        return mMobileUrl;
    }

    public String getTermsOfUseUrl() {
        return withLocale(mPassportUrl + "/terms");
    }

    public String getPrivacyPolicyUrl() {
        return withLocale(mPassportUrl + "/privacy");
    }

    private String withLocale(String url) {
        // With the locale set to fr, a URL ending in /terms becomes /terms?locale=fr. With a null
        // locale, the URL comes back unchanged.
        return mLocale == null ? url : url + "?locale=" + mLocale;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public void setAppSecret(String appSecret) {
        mAppSecret = appSecret;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }
}
