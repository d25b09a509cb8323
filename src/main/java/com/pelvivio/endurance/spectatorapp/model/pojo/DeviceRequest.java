/*
 * Builds the request bodies a device sends for registration, login, logout, binding, unbinding and
 * location uploads. Constructors and setters fill only the fields a request needs and leave the
 * rest null. The static create methods gather stored values from the configuration, device,
 * friend, language, user, participant and passport managers and combine them into one request. The
 * location variants share one core method that copies an Android Location into a LocationEntity
 * and returns null when no location is given.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.event.ActivePassportManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.event.LanguageManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.model.event.data.User;

/**
 * The Device Entity Class.
 */
public class DeviceRequest {

    private String eventId;
    private String deviceAppUuid;
    private String appName;
    private String deviceOSType;
    /**
     * In registration requests this holds the token from DeviceManager.loadGcmToken.
     */
    private String notificationToken;
    private LocationEntity location;
    private String facebookUserId;
    private String facebookToken;
    private String locale;
    private String email;
    private String enterprisePersonId;
    private String participantId;
    private String firstName;
    private String lastName;
    private String externalId;
    private String multiEventId;

    public DeviceRequest(String deviceAppUuid) {
        this.deviceAppUuid = deviceAppUuid;
    }

    public DeviceRequest(String deviceAppUuid, String enterprisePersonId) {
        this.deviceAppUuid = deviceAppUuid;
        this.enterprisePersonId = enterprisePersonId;
    }

    /**
     * Used for location uploads; deviceAppUuid and eventId stay null here.
     */
    public DeviceRequest(String participantId, String facebookUserId, LocationEntity location) {
        this.participantId = participantId;
        this.facebookUserId = facebookUserId;
        this.location = location;
    }

    /**
     * Delegates with a null locale, so requests built this way carry no locale unless setLocale is
     * called.
     */
    public DeviceRequest(String eventId, String deviceAppUuid, String appName, String deviceOSType,
                         String notificationToken, String facebookUserId) {
        this(eventId, deviceAppUuid, appName, deviceOSType, notificationToken, facebookUserId, null);
    }

    public DeviceRequest(String eventId, String deviceAppUuid, String appName, String deviceOSType,
                         String notificationToken, String facebookUserId, String locale) {
        this.eventId = eventId;
        this.deviceAppUuid = deviceAppUuid;
        this.appName = appName;
        this.deviceOSType = deviceOSType;
        this.notificationToken = notificationToken;
        this.facebookUserId = facebookUserId;
        this.locale = locale;
    }

    public String getMultiEventId() {
        return multiEventId;
    }

    public void setMultiEventId(String multiEventId) {
        this.multiEventId = multiEventId;
    }

    public void setDeviceAppUuid(String deviceAppUuid) {
        this.deviceAppUuid = deviceAppUuid;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setDeviceOSType(String type) {
        this.deviceOSType = type;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public String getDeviceAppUuid() {
        return deviceAppUuid;
    }

    public String getAppName() {
        return appName;
    }

    public String getEventId() {
        return eventId;
    }

    public String getDeviceOSType() {
        return deviceOSType;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getEnterprisePersonId() {
        return enterprisePersonId;
    }

    public void setEnterprisePersonId(String enterprisePersonId) {
        this.enterprisePersonId = enterprisePersonId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public void setLocation(LocationEntity location) {
        this.location = location;
    }

    /**
     * Creates device request.
     *
     * @param context the application context
     * @return a device request to register a device
     */
    public static DeviceRequest createRegisterRequest(Context context) {
        // Collects the stored ids, push token, user id and server language code first, then builds
        // the request with the OS type android.
        String appName = context.getPackageName();
        String eventId = ConfigurationManager.loadEventId(context);
        String deviceAppUuid = ConfigurationManager.loadDeviceAppUuid(context);
        String src = DeviceManager.loadGcmToken(context);
        String facebookUserId = FriendManager.loadFacebookUserId();
        String locale = LanguageManager.loadServerLanguageCode(context);
        DeviceRequest deviceRequest = new DeviceRequest(eventId, deviceAppUuid, appName, "android", src,
                facebookUserId, locale);
        // The event id loaded above is passed to the constructor and then cleared, so the
        // registration request carries no event id; the app name from getPackageName is likewise
        // replaced by a fixed literal, so the package name read on the first line does not reach
        // the request.
        deviceRequest.setEventId(null);
        deviceRequest.setAppName("com.pelvivio.endurance.experience");
        return deviceRequest;
    }

    /**
     * Creates device login request.
     *
     * @param context the application context
     * @return a device request to login
     */
    public static DeviceRequest createLoginRequest(Context context) {
        String deviceAppUuid = ConfigurationManager.loadDeviceAppUuid(context);
        String eventId = ConfigurationManager.loadEventId(context);
        String email = UserManager.getLoginEmail();
        String token = FriendManager.loadFacebookToken();

        // Defaults are empty strings, so without an event user the names go out as "" rather than
        // null; with a user, each name is whatever its getter returns, which may be null.
        String externalId = "";
        String firstName = "";
        String lastName = "";
        User eventUser = UserManager.getEventUser();
        if (eventUser != null) {
            externalId = eventUser.getId();
            firstName = eventUser.getFirstName();
            lastName = eventUser.getLastName();
        }
        // Falls back to the device's stored external id when there is no event user or its id is
        // null or empty; TextUtils.isEmpty covers both, e.g. a user with id "" still takes the
        // stored value.
        if (TextUtils.isEmpty(externalId)) {
            externalId = DeviceManager.loadExternalId();
        }

        // Sets the private fields directly, since the class has no setters for firstName,
        // lastName, externalId or facebookToken.
        DeviceRequest deviceRequest = new DeviceRequest(deviceAppUuid);
        deviceRequest.firstName = firstName;
        deviceRequest.lastName = lastName;
        deviceRequest.externalId = externalId;
        deviceRequest.eventId = eventId;
        deviceRequest.email = email;
        deviceRequest.facebookToken = token;
        return deviceRequest;
    }

    /**
     * Creates device logout request.
     *
     * @param context the application context
     * @return a device request to logout
     */
    public static DeviceRequest createLogoutRequest(Context context) {
        // Logout and unbind build the same request, with only deviceAppUuid set.
        String deviceAppUuid = ConfigurationManager.loadDeviceAppUuid(context);
        return new DeviceRequest(deviceAppUuid);
    }

    public static DeviceRequest createBindRequest(Context context) {
        String deviceAppUuid = ConfigurationManager.loadDeviceAppUuid(context);
        // Bind differs from unbind only by adding the enterprise person id loaded from
        // ActivePassportManager.
        String enterprisePersonId = ActivePassportManager.loadEnterprisePersonUuId();
        return new DeviceRequest(deviceAppUuid, enterprisePersonId);
    }

    public static DeviceRequest createUnbindRequest(Context context) {
        String deviceAppUuid = ConfigurationManager.loadDeviceAppUuid(context);
        return new DeviceRequest(deviceAppUuid);
    }

    public static DeviceRequest createUploadLocationRequest(Context context, Location location) {
        // Sends both the participant id and the user id, either of which may be null; the
        // participant-only and friend-only variants below pass null for the other one.
        String participantId = ParticipantManager.loadMyParticipantId(context);
        String facebookUserId = FriendManager.loadFacebookUserId();
        return createUploadLocationRequest(participantId, facebookUserId, location);
    }

    public static DeviceRequest createUploadLocationRequest(String participantId,
                                                            String facebookUserId, Location location) {
        // A null location yields a null request rather than one without coordinates, so callers of
        // the location methods must handle null.
        if (location == null) {
            return null;
        }
        // Copies latitude and longitude in degrees, the fix time in milliseconds since the epoch
        // from Location.getTime, and the accuracy radius in meters.
        LocationEntity locationEntity = new LocationEntity();
        locationEntity.setLatitude(location.getLatitude());
        locationEntity.setLongitude(location.getLongitude());
        locationEntity.setGeoTime(location.getTime());
        locationEntity.setAccuracy(location.getAccuracy());
        return new DeviceRequest(participantId, facebookUserId, locationEntity);
    }

    public static DeviceRequest createParticipantUploadLocationRequest(Context context, Location location) {
        String participantId = ParticipantManager.loadMyParticipantId(context);
        return createUploadLocationRequest(participantId, null, location);
    }

    /**
     * No participant id is sent and no context is needed, because the user id comes from
     * FriendManager alone.
     */
    public static DeviceRequest createFriendUploadLocationRequest(Location location) {
        String facebookUserId = FriendManager.loadFacebookUserId();
        return createUploadLocationRequest(null, facebookUserId, location);
    }
}
