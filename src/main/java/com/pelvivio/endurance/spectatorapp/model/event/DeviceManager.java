/*
 * Wraps the device's server calls (register, login, logout, bind, unbind and location upload) as
 * Rx observables and keeps the local state they depend on. A successful login stores the
 * participant email in a shared preference; loginChanges turns later changes of that preference
 * into logged-in and logged-out transitions, and logoutDevice clears it again. Bind stores the
 * participant ids the server returns and then syncs favourites. Unbind clears local ids first and
 * switches off GPS tracking for tracked participants before telling the server. The remaining
 * helpers cover the messaging token, permission, network and GPS checks, and starting the location
 * upload service.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager.RoleType;
import com.pelvivio.endurance.spectatorapp.model.pojo.DeviceRequest;
import com.pelvivio.endurance.spectatorapp.model.services.CloudMessagingRegistrationService;
import com.pelvivio.endurance.spectatorapp.model.services.DeviceBindService;
import com.pelvivio.endurance.spectatorapp.model.services.DeviceLoginService;
import com.pelvivio.endurance.spectatorapp.model.services.UpdateLocationService;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;
import com.facebook.login.LoginManager;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DeviceManager {

    private static final String TAG = DeviceManager.class.getSimpleName();

    private static final String KEY_MY_PARTICIPANT_EMAIL = "key_my_participant_email";

    public static final String DEVICE_OS_TYPE = "android";

    public static final int SYNC_LOCATION_INTERVAL = 10;

    /**
     * After the server confirms registration, checkGcm starts the messaging registration service
     * if no token is stored yet.
     */
    public static Observable<Void> register(final Context context) {
        DeviceRequest request = DeviceRequest.createRegisterRequest(context);
        return EventService.registerDevice(request).doOnNext(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                checkGcm(EventApp.getApplication());
            }
        });
    }

    public static Observable<Void> uploadMyLocation(Context context, Location location) {
        // Sends the stored own participant id, with the Facebook user id as the resident id.
        return uploadMyLocation(ParticipantManager.loadMyParticipantId(context), FriendManager.loadFacebookUserId(), location);
    }

    public static Observable<Void> uploadMyLocation(String participantId, String residentId, Location location) {
        DeviceRequest request = DeviceRequest.createUploadLocationRequest(participantId, residentId, location);
        return EventService.uploadLocation(request);
    }

    /**
     * The server's result is a number: null or negative means failure and leaves the stored email
     * unchanged, while zero or positive stores the request's email, which loginChanges then
     * reports.
     */
    private static Observable<Integer> loginDevice(final DeviceRequest request) {
        return EventService.loginDevice(request).doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                if (result == null || result < 0) {
                    return;
                }
                saveMyParticipantEmail(request.getEmail());
            }
        });
    }

    public static Observable<Integer> loginDevice(Context context) {
        DeviceRequest request = DeviceRequest.createLoginRequest(context);
        return loginDevice(request);
    }

    /**
     * Same as loginDevice(Context), but the login request is bound to the given event.
     */
    public static Observable<Integer> loginDevice(String eventId) {
        DeviceRequest request = DeviceRequest.createLoginRequest(EventApp.getApplication());
        request.setEventId(eventId);
        return loginDevice(request);
    }

    /**
     * Maps the login result to a role: positive is Participant, zero is Spectator, and null or
     * negative is filtered out, so nothing is emitted. A role is passed on only after favourite
     * participants are synced, and any error in the login or the sync yields
     * RoleManager.getEventRoleType() instead.
     */
    public static Observable<RoleType> checkRoleType(String eventId) {
        return DeviceManager.loginDevice(eventId)
                .map(new Func1<Integer, RoleType>() {
                    @Override
                    public RoleType call(Integer result) {
                        if (result == null || result < 0) {
                            return null;
                        }
                        return result > 0 ? RoleType.Participant : RoleType.Spectator;
                    }
                })
                .filter(new Func1<RoleType, Boolean>() {
                    @Override
                    public Boolean call(RoleType roleType) {
                        return roleType != null;
                    }
                })
                .flatMap(new Func1<RoleType, Observable<RoleType>>() {
                    @Override
                    public Observable<RoleType> call(final RoleType roleType) {
                        return ParticipantManager.syncFavoriteParticipants().map(new Func1<Void, RoleType>() {
                            @Override
                            public RoleType call(Void aVoid) {
                                return roleType;
                            }
                        });
                    }
                })
                .onErrorReturn(new Func1<Throwable, RoleType>() {
                    @Override
                    public RoleType call(Throwable throwable) {
                        return RoleManager.getEventRoleType();
                    }
                });
    }

    /**
     * The preference observable emits its current value on subscription; skip(1) drops that value
     * so only later changes count. A non-empty email maps to true and an empty or null one to
     * false, and distinctUntilChanged reports only transitions; for example, saving a second email
     * while logged in emits nothing.
     */
    public static Observable<Boolean> loginChanges() {
        return getMyParticipantEmailPref().asObservable().skip(1)
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String email) {
                        return email != null && !email.equals("");
                    }
                })
                .distinctUntilChanged();
    }

    private static Preference<String> getMyParticipantEmailPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(KEY_MY_PARTICIPANT_EMAIL);
    }

    /**
     * Compares case-insensitively; returns false whenever no email is stored, even if loginEmail
     * is also empty.
     */
    public static boolean isMyParticipantEmail(String loginEmail) {
        String myEmail = getMyParticipantEmail();
        if (TextUtils.isEmpty(myEmail)) {
            return false;
        }
        return myEmail.equalsIgnoreCase(loginEmail);
    }

    public static String getMyParticipantEmail() {
        return getMyParticipantEmailPref().get();
    }

    private static void saveMyParticipantEmail(String loginEmail) {
        getMyParticipantEmailPref().set(loginEmail);
    }

    /**
     * The local cleanup runs only when the server call emits. The email is set to "" (so
     * loginChanges emits false), the Facebook session is closed if it was a Facebook login, and
     * UserManager.logout follows.
     */
    public static Observable<Void> logoutDevice() {
        DeviceRequest request = DeviceRequest.createLogoutRequest(EventApp.getApplication());
        return EventService.logoutDevice(request).doOnNext(new Action1<Void>() {
            @Override
            public void call(Void unused) {
                saveMyParticipantEmail("");
                if (FriendManager.isFacebookLogin()) {
                    LoginManager.getInstance().logOut();
                }

                UserManager.logout();
            }
        });
    }

    /**
     * Runs logoutDevice and replaces its emission with 0.
     */
    public static Observable<Integer> logoutDevice(Context context) {
        return logoutDevice()
                .flatMap(new Func1<Void, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Void aVoid) {
                        return Observable.just(0);
                    }
                });
    }

    /**
     * An empty or null id list from the server becomes an error; otherwise the ids are stored and
     * the observable continues with the favourites sync.
     */
    public static Observable<Void> bindDevice(final Context context) {
        DeviceRequest request = DeviceRequest.createBindRequest(context);
        return EventService.bindDevice(request)
                .flatMap(new Func1<List<String>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<String> participantIds) {
                        if (participantIds == null || participantIds.isEmpty()) {
                            return Observable.error(new Exception("The user is not registered in this event"));
                        }

                        ParticipantManager.saveMyParticipantIds(context, participantIds);
                        return ParticipantManager.syncFavoriteParticipants(context);
                    }
                });
    }

    /**
     * Local participant ids and track requests are cleared as soon as this method is called,
     * before the returned observable is subscribed. With no tracked participants, it goes straight
     * to the unbind call.
     */
    public static Observable<Void> unbindDevice(final Context context) {
        ParticipantManager.clearMyParticipantIds(context);

        TrackManager.clearTrackRequests();

        final DeviceRequest requestData = DeviceRequest.createUnbindRequest(context);

        List<String> myTrackingParticipantIds = ParticipantManager.loadMyTrackingParticipantIds(context);
        if (myTrackingParticipantIds == null || myTrackingParticipantIds.isEmpty()) {
            return EventService.unbindDevice(requestData);
        }

        return Observable.from(myTrackingParticipantIds)
                .flatMap(new Func1<String, Observable<Participant>>() {
                    @Override
                    public Observable<Participant> call(String participantId) {
                        // A failure for one participant becomes null, so the other disable calls
                        // still run; toList waits for all of them before the unbind request is
                        // sent.
                        return ParticipantManager.disableMyGpsTracking(context, participantId)
                                .onErrorReturn(new Func1<Throwable, Participant>() {
                                    @Override
                                    public Participant call(Throwable throwable) {
                                        return null;
                                    }
                                });
                    }
                })
                .toList()
                .flatMap(new Func1<List<Participant>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<Participant> participants) {
                        return EventService.unbindDevice(requestData);
                    }
                });
    }

    public static String loadGcmToken(Context context) {
        return getGcmTokenPref().get();
    }

    public static void saveGcmToken(String token) {
        getGcmTokenPref().set(token);
    }

    private static Preference<String> getGcmTokenPref() {
        // The token preference defaults to an empty string.
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString("GcmToken", "");
    }

    /**
     * Returns true when a token is stored; otherwise starts the registration service to obtain one
     * and returns false.
     */
    public static boolean checkGcm(Context context) {
        if (TextUtils.isEmpty(loadGcmToken(context))) {
            CloudMessagingRegistrationService.startService(context, null);
            return false;
        }

        return true;
    }

    public static boolean isDeviceRegistered(Context context) {
        // Reads the flag stored under "SentTokenToServer"; setDeviceRegistered below writes the
        // same key.
        return StorageUtils.loadBoolean(context, "SentTokenToServer");
    }

    public static void setDeviceRegistered(Context context, boolean registered) {
        StorageUtils.saveBoolean(context, "SentTokenToServer", registered);
    }

    /**
     * Stream of DeviceBindEvent objects taken from RxBus; receiveDeviceLoginEvent does the same
     * for login events.
     */
    public static Observable<DeviceBindService.DeviceBindEvent> receiveDeviceBindEvent() {
        return RxBus.receive(DeviceBindService.DeviceBindEvent.class);
    }

    public static Observable<DeviceLoginService.DeviceLoginEvent> receiveDeviceLoginEvent() {
        return RxBus.receive(DeviceLoginService.DeviceLoginEvent.class);
    }

    /**
     * Location upload is wanted when either friend finder or GPS tracking is on.
     */
    public static boolean isUploadLocationEnabled(Context context) {
        return FriendManager.isFriendFinderEnabled(context) || ParticipantManager.isGpsTrackingEnabled(context);
    }

    public static void startUploadLocationService(Context context) {
        // Does nothing unless upload is enabled and either fine or coarse location permission is
        // granted.
        if(!isUploadLocationEnabled(context) || !hasLocationPermission(context)){
            return;
        }
        Intent intent = new Intent(context, UpdateLocationService.class);
        intent.putExtra(UpdateLocationService.CMD_FLAG, UpdateLocationService.CMD_START);
        // From Android O on, the service is started as a foreground service, which Android
        // requires to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static boolean hasLocationPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) EventApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as unavailable.
        return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
    }

    /**
     * Prefers the enterprise person id; the Facebook user id is used only when that id is empty,
     * and the Facebook id may itself be empty.
     */
    public static String loadExternalId() {
        String enterpriseUuId = ActivePassportManager.loadEnterprisePersonUuId();
        String facebookUserId = FriendManager.loadFacebookUserId();
        if (!TextUtils.isEmpty(enterpriseUuId)) {
            return enterpriseUuId;
        }
        return facebookUserId;
    }

    /**
     * Checks only the GPS provider, so network-based location does not count; a missing
     * LocationManager gives false.
     */
    public static boolean isGpsEnabled() {
        android.location.LocationManager locationManager = (android.location.LocationManager) EventApp.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }
}
