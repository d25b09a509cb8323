/*
 * Tracks device location and uploads it for two features: friend finder and participant GPS
 * tracking. A CMD_START command subscribes to LocationManager.getLocation, keeping only fixes
 * accurate to 100, and starts a 15-second timer that re-sends the stored friend finder location.
 * Every accepted fix goes through updateLocation. That method decides for each feature whether the
 * fix counts, uploads it through DeviceManager with whichever ids apply, and feeds participant
 * fixes to a GpsNotificationManager per participant id. Any other command, a null intent, or
 * onDestroy unsubscribes and stops the timer. From O the service runs in the foreground.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.activeLog.ActiveLog;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.event.GpsNotificationManager;
import com.pelvivio.endurance.spectatorapp.model.event.LocationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.MapUtils;
import com.pelvivio.endurance.spectatorapp.utils.SphericalUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.DebugActivity;
import com.ralnevan.sdk.api.RalnevanLocation;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import rx.Observer;
import rx.Subscription;

public class UpdateLocationService extends Service implements Observer<Location> {

    private static final String CHANNEL_ID = "update_location";
    private static final int NOTIFICATION_ID = 333;

    public static final String TAG = UpdateLocationService.class.getSimpleName();
    public static final String CMD_FLAG = "CMD_FriendFinder";
    public static final String CMD_START = "CMD_START";
    private static final String TIMER_NAME_OF_UPLOAD_LOCATION = "UploadLocationTimer";

    private static final int INTERVAL_MILLIS = 15000;
    /**
     * Fixes whose getAccuracy radius (metres) exceeds this are dropped before reaching
     * updateLocation.
     */
    private static final float VALID_ACCURACY = 100;
    /**
     * Minimum distance between stored participant fixes, compared with
     * SphericalUtils.computeDistanceBetween.
     */
    private static final int GEO_MIN_DISTANCE = 10;
    private final LocalBinder binder = new LocalBinder();
    private Context mContext;
    private Subscription mSubscription;
    /**
     * Set only by updateLocation, for in-bounds fixes while friend finder is on, and re-sent by
     * the timer. While it is null, the timer ticks and the immediate update on CMD_START do
     * nothing.
     */
    private Location mFriendLocation;    // location of the friend finder
    /**
     * Last accepted participant fix; isValidLocation measures movement from it. While it is null,
     * the first in-bounds fix is accepted without further checks.
     */
    private Location mParticipantLocation;   // location of the my participant
    private RalnevanLocation mRalnevanLocation;
    private Timer uploadLocationTimer;
    /**
     * Holds one GpsNotificationManager per participant id, created lazily in updateLocation and
     * reused for that id's later fixes.
     */
    private Map<String, GpsNotificationManager> mGpsNotificationManagerMap =
            new ArrayMap<>();

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O the service enters the foreground here and again in onBind and
            // onStartCommand. Each call rebuilds the channel and reposts NOTIFICATION_ID, so the
            // notification is replaced rather than duplicated.
            startForeground();
        }
        ActiveLog.d(this.getClass(), TAG + " onCreate");
        mContext = getApplicationContext();
    }

    private void startForeground() {
        CharSequence name = getString(R.string.app_name);

        // IMPORTANCE_NONE keeps the foreground notification out of the notification shade and
        // silent.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_NONE);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps a clear-all action from removing the foreground notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(NOTIFICATION_ID, notification);
    }

    private void initTimer() {
        clearTimer();
        // for upload location to server by 15 seconds
        uploadLocationTimer = new Timer(TIMER_NAME_OF_UPLOAD_LOCATION, false);
        ActiveLog.d(this.getClass(), TAG + " schedule upload location in period (millis): " + INTERVAL_MILLIS);
        // The timer runs at a fixed rate with delay 0 on its own thread. Each tick runs the full
        // updateLocation, so a stored friend location also goes through the participant checks
        // again.
        uploadLocationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateLocation(mFriendLocation);
            }
        }, 0, INTERVAL_MILLIS);
    }

    private void clearTimer() {
        if (uploadLocationTimer != null) {
            uploadLocationTimer.cancel();
            uploadLocationTimer.purge();
            uploadLocationTimer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground();
        }
        ActiveLog.d(this.getClass(), TAG + " onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground();
        }
        ActiveLog.d(this.getClass(), TAG + " onStartCommand");
        if (intent != null) {
            String action = intent.getStringExtra(CMD_FLAG);
            // Only the exact CMD_START string starts tracking. Anything else, including a missing
            // extra, tears tracking down but leaves the service running.
            if (action != null && action.equals(CMD_START)) {
                // start the service
                updateLocation(mFriendLocation);  // update& upload the new location immediately;
                // registerLocationEvent and initTimer each dispose of the previous subscription or
                // timer first, so repeated CMD_START commands do not stack listeners or timers.
                registerLocationEvent();  // register the gps event
                initTimer();  // clear and create a new timer to upload location for every 15 seconds
            } else {
                stoppedBySystem();
            }
        } else {
            stoppedBySystem();
        }
        // After a kill the system may restart the service with a null intent. That lands in
        // stoppedBySystem, so a restarted service stays idle until a new CMD_START.
        return START_STICKY;
    }


    /**
     * Builds a debug entry whose reason is the first failing check, in order: accuracy, being
     * inside the participant course bounds, then fix age. An empty reason means all three pass.
     * For example, a fix with accuracy 150 gets "coarseAccuracy" wherever it lies.
     */
    private DebugActivity.LogItem getLogItem(Location location) {
        String participantId = ParticipantManager.loadMyParticipantId(mContext);
        String reason;

        if (!isEnoughAccuracy(location)) {
            reason = "coarseAccuracy";
        } else if (!MapUtils.isLocationInBounds(location, CourseMapManager.loadMyCourseMapBounds())) {
            reason = "outOfBound";
        } else if (!isValidTime(location)) {
            reason = "timeExpired";
        } else {
            reason = "";
        }
        return new DebugActivity.LogItem(participantId, location, reason);
    }

    private void registerLocationEvent() {
        unregisterLocationEvent();
        // Every raw fix is logged and sent on RxBus for DebugActivity before filtering, so the
        // debug output also shows fixes the accuracy filter drops.
        mSubscription =
                LocationManager.getLocation()
                        .doOnNext(location -> {
                            ActiveLog.d(this.getClass(), TAG + " onLocationChanged " + location);
                            RxBus.send(new DebugActivity.LogEvent("log_gps", getLogItem(location)));
                        })
                        .filter(location -> isEnoughAccuracy(location))
                        .subscribe(this);
    }

    private void unregisterLocationEvent() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private void stoppedBySystem() {
        ActiveLog.d(this.getClass(), TAG + " unknown cmd for UpdateLocationService");
        unregisterLocationEvent(); // if unknown command caught, unregister the gps event and stop the upload timer
        clearTimer();
    }

    @Override
    public void onError(Throwable t) {
        ActiveLog.d(this.getClass(), TAG + " get location error", t);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(Location location) {
        updateLocation(location);
    }

    @Override
    public void onDestroy() {
        stoppedBySystem();
        ActiveLog.d(this.getClass(), TAG + " onDestroy");
        super.onDestroy();
    }

    @SuppressWarnings("WeakerAccess")
    private boolean isOverDistanceInterval(Location locationFrom, Location locationTo) {
        return ((locationFrom != null) && (locationTo != null)) &&
                (GEO_MIN_DISTANCE <= SphericalUtils.computeDistanceBetween(locationFrom, locationTo));
    }

    /**
     * Called from the location subscription with each accurate fix, and from the timer thread with
     * mFriendLocation.
     */
    private void updateLocation(Location location) {
        if (location == null) {
            return;
        }

        ActiveLog.d(this.getClass(), TAG + " updateLocation prepare location: " + location);

        // Friend finder checks against loadCourseMapBounds, while participant tracking checks
        // against loadMyCourseMapBounds, so each feature can accept a fix independently.
        List<Location> myCourseMapBounds = CourseMapManager.loadCourseMapBounds();
        // get friend finder location
        boolean isFriendFinderEnabled = FriendManager.isFriendFinderEnabled(mContext);
        String facebookUserId = null;
        if (isFriendFinderEnabled) {
            boolean isInBounds = MapUtils.isLocationInBounds(location, myCourseMapBounds);
            ActiveLog.d(this.getClass(), TAG + " current location is in course map bounds of friend finder: " + isInBounds);
            if (isInBounds) {
                // Storing the fix here is what lets the timer re-send it every 15 seconds.
                mFriendLocation = location;
                facebookUserId = FriendManager.loadFacebookUserId();
            }
        }

        boolean isShareMeans = ParticipantManager.isGpsTrackingEnabled(mContext);
        String participantId = null;
        List<Location> myParticipantBounds = CourseMapManager.loadMyCourseMapBounds();
        if (isShareMeans) {
            boolean isInBounds = MapUtils.isLocationInBounds(location, myParticipantBounds);
            ActiveLog.d(this.getClass(), TAG + " current location is in course map bounds of participant: " + isInBounds);
            // A participant fix counts only inside the participant bounds and while EventManager
            // reports the event as not expired. The first such fix is always taken; later ones
            // must pass isValidLocation.
            if (isInBounds && !isExpired()) {
                if ((mParticipantLocation == null) || isValidLocation(location)) {
                    mParticipantLocation = location;
                    participantId = ParticipantManager.loadMyParticipantId(mContext);
                }
            }
        }

        // One upload carries both ids, and either may be null. Nothing is uploaded when neither
        // feature accepted the fix.
        if (!TextUtils.isEmpty(participantId) || !TextUtils.isEmpty(facebookUserId)) {
            uploadLocation(participantId, facebookUserId, location);
            ActiveLog.d(this.getClass(), TAG + " updateLocation " + location);
            ActiveLog.d(this.getClass(), TAG + " participantId " + participantId);
            ActiveLog.d(this.getClass(), TAG + " facebookUserId " + facebookUserId);
        }

        // A notification needs participant tracking on, an accepted participant fix, and non-null
        // friend finder bounds (myCourseMapBounds). The manager itself is built with the
        // participant bounds.
        if (isShareMeans &&
                !TextUtils.isEmpty(participantId) &&
                (myCourseMapBounds != null)) {
            GpsNotificationManager manager = mGpsNotificationManagerMap
                    .get(participantId);
            if (manager == null) {
                manager = new GpsNotificationManager(participantId,
                        ConfigurationManager.loadDeviceAppUuid(), myParticipantBounds);
                mGpsNotificationManagerMap.put(participantId, manager);
            }
            manager.pushNotification(location);
        }
    }

    private void sendToRalnevan(Location location) {
        mRalnevanLocation.updateLocation(location, new RalnevanLocation.LocationUpdateListener() {
            @Override
            public void onUpdateComplete(boolean success, Location location) {
                ActiveLog.d(this.getClass(), TAG + " RalnevanLocation result: " + success + ", location: " + location);
            }
        });
    }

    private void uploadLocation(String participantId, String facebookUserId, Location location) {
        // The upload result is only logged through LogSubscriber; this method does not retry.
        DeviceManager.uploadMyLocation(participantId, facebookUserId, location)
                .subscribe(new LogSubscriber(TAG));
    }

    private boolean isValidLocation(Location location) {
        // Mock fixes skip the age and distance checks. A real fix must be under 60 s old and at
        // least GEO_MIN_DISTANCE from the stored participant fix. For example, a fix 30 s old but
        // 5 away is rejected, so mParticipantLocation keeps its old value.
        return isMock(location) || (isValidTime(location) && isOverDistanceInterval(mParticipantLocation, location));
    }

    private boolean isMock(Location location) {
        String provider = location.getProvider();
        // The provider name is compared with "mock" ignoring case; a null or empty provider is
        // never treated as mock.
        return !TextUtils.isEmpty(provider) && provider.equalsIgnoreCase("mock");
    }

    private boolean isExpired() {
        return EventManager.checkEventExpiration();
    }

    private boolean isValidTime(Location location) {
        if (location == null) {
            return false;
        }

        long timeMillis = location.getTime();
        DateTime time = new DateTime(timeMillis);
        // a location fix older than 60 seconds is treated as expired
        return time.plusSeconds(60).isAfterNow();
    }

    private boolean isEnoughAccuracy(Location location) {
        if (location == null) {
            return false;
        }

        // The bound is inclusive: an accuracy of exactly 100 passes.
        return location.getAccuracy() <= VALID_ACCURACY;
    }

    /**
     * Returned by onBind so clients in the same process can call this service instance directly.
     */
    public class LocalBinder extends Binder {
        public UpdateLocationService getService() {
            // Return this instance of UpdateLocationService so clients can call public methods
            return UpdateLocationService.this;
        }
    }
}
