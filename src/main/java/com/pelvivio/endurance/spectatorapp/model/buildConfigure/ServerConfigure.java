/*
 * Builds and holds the endpoint URLs for one server environment. A subclass chooses the
 * environment by returning its host URL resource, and the constructor resolves that host and then
 * the API root path. Every other endpoint URL is formed from that root, and all of them are stored
 * in final fields. Per-request getters then append ids or query parameters, or substitute
 * placeholders, in these cached strings. The ActivePassport, Flurry and id getters supply QA or
 * placeholder defaults, which subclasses override.
 */
package com.pelvivio.endurance.spectatorapp.model.buildConfigure;

import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.passport.ActivePassport;

public abstract class ServerConfigure {
    /**
     * These tokens are literal text inside the friend-finder notifications resource and are
     * substituted in getFriendFinderNotificationsUrlById.
     */
    private static final String PLACE_HOLDER_USER_ID = "{userId}";
    private static final String PLACE_HOLDER_EVENT_ID = "{eventId}";
    /**
     * The host URL and every endpoint URL are resolved once, in the constructor, so a later change
     * to the resources does not affect an instance already built.
     */
    private final String mHostUrl;
    private final String mApiRootUrl;
    private final String mAppConfigUrl;
    private final String mEventRegisterUrl;
    private final String mEventDetailUrl;
    private final String mDeviceRegisterUrl;
    private final String mParticipantFavoriteUrl;
    private final String mParticipantFavoriteDeleteUrl;
    private final String mParticipantSearchByContactUrl;
    private final String mParticipantSearchByKeywordsUrl;
    private final String mParticipantSearchByIdUrl;
    private final String mFriendFinderRefreshUrl;
    private final String mFriendFinderListUrl;
    private final String mFriendFinderRelateUrl;
    private final String mFriendFinderLocationUrl;
    private final String mFriendFinderLocationEnableUrl;
    private final String mFriendFinderNotificationsUrl;

    /**
     * Used by both getString overloads; it must be set before anything else in the constructor
     * reads a resource.
     */
    private Resources mResource;

    /**
     * The order matters: mResource comes first, the host comes before the root, and the root comes
     * before every endpoint. getHostUrlResource is called from here before the subclass
     * constructor body runs, so an override must not depend on subclass fields. Example: a host
     * "A", a root path "B" and an endpoint path "C" give mApiRootUrl "AB" and an endpoint URL
     * "ABC".
     */
    protected ServerConfigure(Resources r) {
        mResource = r;

        mHostUrl = getHostUrl();
        mApiRootUrl = getUrlByResource(R.string.event_api_root_path);
        mAppConfigUrl = getApiUrlByResource(R.string.config_path);
        mEventRegisterUrl = getApiUrlByResource(R.string.event_api_event_register);
        mEventDetailUrl = getApiUrlByResource(R.string.event_api_event_detail);
        mDeviceRegisterUrl = getApiUrlByResource(R.string.event_api_device_register);
        mParticipantFavoriteUrl = getApiUrlByResource(R.string.event_api_participant_favorite);
        mParticipantFavoriteDeleteUrl = getApiUrlByResource(R.string.event_api_participant_favorite_delete);
        mParticipantSearchByContactUrl = getApiUrlByResource(R.string.event_api_participant_search_by_contact);
        mParticipantSearchByKeywordsUrl = getApiUrlByResource(R.string.event_api_participant_search_by_keywords);
        mParticipantSearchByIdUrl = getApiUrlByResource(R.string.event_api_participant_search_by_id);
        mFriendFinderRefreshUrl = getApiUrlByResource(R.string.event_api_friend_finder_refresh);
        mFriendFinderListUrl = getApiUrlByResource(R.string.event_api_friend_finder_list);
        mFriendFinderRelateUrl = getApiUrlByResource(R.string.event_api_friend_finder_relate);
        mFriendFinderLocationUrl = getApiUrlByResource(R.string.event_api_friend_finder_location);
        mFriendFinderLocationEnableUrl = getApiUrlByResource(R.string.event_api_friend_finder_location_enable);
        mFriendFinderNotificationsUrl = getApiUrlByResource(R.string.event_api_friend_finder_notifications);
    }

    protected String getString(int resId) {
        return mResource.getString(resId);
    }

    /**
     * Formats the resource with the given arguments in the way String.format does.
     */
    protected String getString(int resId, Object... formatArgs) {
        return mResource.getString(resId, formatArgs);
    }

    /**
     * Reads the resource on each call, unlike the cached mHostUrl that the endpoint URLs are built
     * from.
     */
    public String getHostUrl() {
        return getString(getHostUrlResource());
    }

    protected abstract int getHostUrlResource();

    /**
     * Plain concatenation with no separator added, so the resource strings themselves have to
     * carry any slashes.
     */
    private String getUrlByResource(int resourceId) {
        return this.mHostUrl + getString(resourceId);
    }

    /**
     * Builds an endpoint URL from mApiRootUrl, so it can only be used once mApiRootUrl is set.
     */
    private String getApiUrlByResource(int resourceId) {
        return this.mApiRootUrl + getString(resourceId);
    }

    /**
     * These defaults read the _qa ActivePassport resources; only ProductionServerConfigure
     * overrides them.
     */
    public String getActivePassportAppId() {
        return getString(R.string.active_passport_app_id_qa);
    }

    public String getActivePassportAppName() {
        return getString(R.string.active_passport_app_name_qa);
    }

    public String getActivePassportAppSecret() {
        return getString(R.string.active_passport_app_secret_qa);
    }

    public String getActivePassportRedirectUrl() {
        return getString(R.string.active_passport_redirect_url_qa);
    }

    /**
     * The token fills both format arguments of the template.
     */
    public String getActivePassporQrCodeUrl(String token) {
        return getString(R.string.active_passport_qr_code_url_template_qa, token, token);
    }

    public String getFlurryKey() {
        return getString(R.string.flurry_api_key);
    }

    public String getAppConfigUrl() {
        return mAppConfigUrl;
    }

    /**
     * Example: eventId "7" and version "3" give mAppConfigUrl + "/7/config?v=3". Neither value is
     * encoded.
     */
    public String getAppConfigUrlByEvent(String eventId, String version) {
        return mAppConfigUrl + "/" + eventId + "/config?v=" + version;
    }

    public String getApiRootUrl() {
        return mApiRootUrl;
    }

    public String getEventRegisterUrl() {
        return mEventRegisterUrl;
    }

    /**
     * Appends "/" and the id to the cached event detail URL.
     */
    public String getEventDetailUrlById(String eventId) {
        return mEventDetailUrl + "/" + eventId;
    }

    public String getDeviceRegisterUrl() {
        return mDeviceRegisterUrl;
    }

    public String getParticipantFavoriteUrl() {
        return mParticipantFavoriteUrl;
    }

    public String getParticipantFavoriteDeleteUrl() {
        return mParticipantFavoriteDeleteUrl;
    }

    /**
     * Adds the id as the deviceAppUuid query parameter after "/?".
     */
    public String getParticipantFavoriteUrlById(String fromDeviceAppUUID) {
        return mParticipantFavoriteUrl + "/?deviceAppUuid=" + fromDeviceAppUUID;
    }

    /**
     * The first argument becomes deviceAppUuid and the second becomes facebookUserId.
     */
    public String getParticipantFavoriteUrlById(String toDeviceAppUUID, String fromDeviceAppUUID) {
        return mParticipantFavoriteUrl + "/?deviceAppUuid=" + toDeviceAppUUID + "&facebookUserId=" + fromDeviceAppUUID;
    }

    public String getParticipantSearchByContactUrl() {
        return mParticipantSearchByContactUrl;
    }

    public String getParticipantSearchByKeywordsUrl() {
        return mParticipantSearchByKeywordsUrl;
    }

    public String getParticipantSearchByIdUrl() {
        return mParticipantSearchByIdUrl;
    }

    public String getFriendFinderRefreshUrl() {
        return mFriendFinderRefreshUrl;
    }

    public String getFriendFinderListUrl() {
        return mFriendFinderListUrl;
    }

    public String getFriendFinderRelateUrl() {
        return mFriendFinderRelateUrl;
    }

    public String getFriendFinderLocationUrl() {
        return mFriendFinderLocationUrl;
    }

    public String getFriendFinderLocationEnableUrl() {
        return mFriendFinderLocationEnableUrl;
    }

    /**
     * String.replace substitutes every occurrence of each placeholder. Example: with eventId "5"
     * and userId "9", each "{eventId}" becomes "5" and each "{userId}" becomes "9".
     */
    public String getFriendFinderNotificationsUrlById(String eventId, String userId) {
        return mFriendFinderNotificationsUrl.replace(PLACE_HOLDER_EVENT_ID, eventId).replace(PLACE_HOLDER_USER_ID, userId);
    }

    /**
     * QA is the default; ProductionServerConfigure returns PROD.
     */
    public ActivePassport.ENV getActivePassportEnv() {
        return ActivePassport.ENV.QA;
    }

    /**
     * The base class returns 1 for each id getter, and every shown subclass overrides all four
     * with a resource identifier.
     */
    public int getAppEventId() {
        return 1;
    }

    public int getSeriesId() {
        return 1;
    }

    public int getAppId() {
        return 1;
    }

    public int getEventId() {
        return 1;
    }
}
