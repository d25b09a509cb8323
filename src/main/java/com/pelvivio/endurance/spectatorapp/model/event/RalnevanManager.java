/*
 * Keeps the push registration settings in the common shared preferences, each through a Preference
 * built on demand, and sends the device registration. registerRalnevan reads the stored app key,
 * the device app UUID and the push token at call time. It posts them with the device type and the
 * current UTC offset to the registration URL the SDK's Endpoint gives, running the request on the
 * io scheduler. The stored id and registered flag are written only by their setters, so callers
 * keep the result themselves.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.model.internet.RetrofitManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.RalnevanRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.RalnevanResult;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;
import com.ralnevan.sdk.Endpoint;

import java.util.TimeZone;

import okhttp3.HttpUrl;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * This install's Ralnevan push registration: the app key and notification icon the app set up,
 * and, once the push vendor has registered the device's push token, the Ralnevan id (xid) it gave.
 * Kept in the common preferences.
 */
public class RalnevanManager {

    private static final String DEVICE_TYPE = "android";

    /**
     * Keys live in the common preferences rather than an event's, so the values are not tied to
     * any one event.
     */
    private static final String KEY_APP_KEY = "key_ralnevan_app_key";
    private static final String KEY_NOTIFICATION_ICON = "key_ralnevan_notification_icon";
    private static final String KEY_RALNEVAN_ID = "key_ralnevan_id";
    private static final String KEY_RALNEVAN_REGISTERED = "key_ralnevan_registered";

    interface IRalnevanService {
        @POST
        Observable<RalnevanResult> register(@Url String registrationUrl, @Body RalnevanRequest request);
    }

    private static Preference<String> getAppKeyPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(KEY_APP_KEY, "");
    }

    private static Preference<Integer> getNotificationIconPref(Context context) {
        return RxPreferenceUtils.getCommonRxSharedPreferences(context).getInteger(KEY_NOTIFICATION_ICON, 0);
    }

    private static Preference<String> getRalnevanIdPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(KEY_RALNEVAN_ID, "");
    }

    private static Preference<Boolean> getRalnevanRegisteredPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getBoolean(KEY_RALNEVAN_REGISTERED, false);
    }

    public static void setAppKey(String appKey) {
        getAppKeyPref().set(appKey);
    }

    public static String getAppKey() {
        return getAppKeyPref().get();
    }

    public static void setNotificationIcon(Context context, int iconResId) {
        getNotificationIconPref(context).set(iconResId);
    }

    /**
     * Gives 0 when the preference yields null.
     */
    public static int getNotificationIcon(Context context) {
        Integer iconResId = getNotificationIconPref(context).get();
        return iconResId == null ? 0 : iconResId;
    }

    public static void setRalnevanId(String ralnevanId) {
        getRalnevanIdPref().set(ralnevanId);
    }

    public static String getRalnevanId() {
        return getRalnevanIdPref().get();
    }

    public static void setRalnevanRegistered(boolean registered) {
        getRalnevanRegisteredPref().set(registered);
    }

    public static boolean isRalnevanRegistered() {
        Boolean registered = getRalnevanRegisteredPref().get();
        return registered != null && registered;
    }

    /**
     * Registers this install's push token under the app key at the push vendor's registration URL
     * (the SDK's endpoint, which its custom endpoint setting points elsewhere); emits the vendor's
     * answer, whose xid the caller keeps.
     */
    public static Observable<RalnevanResult> registerRalnevan(Context context) {
        // Offset from UTC in whole minutes at this moment, daylight saving included; integer
        // division truncates. Example: +5:30 is 19,800,000 ms, giving 330, and -8:00 gives -480.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        RalnevanRequest request = new RalnevanRequest(getAppKey(), ConfigurationManager.loadDeviceAppUuid(),
                DEVICE_TYPE, DeviceManager.loadGcmToken(context), offsetMinutes);
        String registrationUrl = Endpoint.getInstance(context).getRegistrationURL();
        // Retrofit needs a base URL, so the registration URL's root (scheme, host and port, with
        // the path dropped) is used. HttpUrl.get throws for a malformed URL here, when the method
        // is called, not on subscription.
        return RetrofitManager.createRetrofit(HttpUrl.get(registrationUrl).resolve("/").toString())
                .create(IRalnevanService.class)
                .register(registrationUrl, request)
                .subscribeOn(Schedulers.io());
    }
}
