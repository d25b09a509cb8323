/*
 * Finds the device location once, posts it to the server, broadcasts feedback and, with geofencing
 * on, refreshes the nearby geofences. setupLocationListener runs obtainLocation on a new thread,
 * hands its fix to sendLocation, then reports the outcome to the listener. obtainLocation blocks
 * on a latch while fixes arrive on the main looper, so calling it on the main thread would leave
 * it waiting out the whole timeout with no fix delivered. Repeating updates are scheduled and
 * cancelled as LocationIntentService alarms.
 */
package com.ralnevan.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralnevan.sdk.Constants.Feedback;
import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.alarm.LocationIntentService;
import com.ralnevan.sdk.api.RalnevanLocation;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.wi.AlarmScheduler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Finds the device location by the stored provider type and retrieval policy, and reports it:
 * POST /2.0/location/{xid}?appKey= {"latitude","longitude","accuracy","provider","timestamp"},
 * 204 on success. With geofencing enabled each reported location also updates the nearby
 * geofences.
 */
public class LocationManger {

    private static final String TAG = "LocationManger";

    private final Context context;

    public LocationManger(Context context) {
        this.context = context;
    }

    public static void startRepeatingUpdate(Context context) {
        new AlarmScheduler(context).schedule(new LocationIntentService(), true, true);
    }

    public static void stopRepetitiveUpdate(Context context) {
        new AlarmScheduler(context).cancel(context, new LocationIntentService());
    }

    /** Finds the location on a background thread, sends it and tells the listener (may be null). */
    public void setupLocationListener(final int timeoutMs, final RalnevanLocation.LocationUpdateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Location location = obtainLocation(timeoutMs);
                // With no location, sendLocation is skipped and the listener gets false with a
                // null location.
                boolean sent = location != null && sendLocation(context, location);
                if (listener != null) {
                    listener.onUpdateComplete(sent, location);
                }
            }
        }).start();
    }

    /**
     * Waits up to timeoutMs for fixes from the providers of the stored type: policy "first" takes
     * the first fix, "best" the most accurate one seen. With no fix, the most accurate last known
     * location; null when there is none. Must not be called on the main thread.
     */
    Location obtainLocation(long timeoutMs) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Any stored policy other than the first-result one, null included, is treated as
        // best-accuracy.
        final boolean firstResult = RalnevanLocation.RETRIEVAL_POLICY_FIRST_RESULT
                .equals(SdkData.getLocationUpdateRetrievalPolicy(context));
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener store the fix; access is synchronized
        // because the listener runs on the main thread while this thread reads the result.
        final Location[] best = new Location[1];
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (best) {
                    if (isBetter(location, best[0])) {
                        best[0] = location;
                    }
                }
                // Under the best policy the latch is never released, so the wait always lasts the
                // full timeout.
                if (firstResult) {
                    done.countDown();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        List<String> providers = providers();
        try {
            for (String provider : providers) {
                if (lm.isProviderEnabled(provider)) {
                    // Zero minimum time and distance ask for every fix. Disabled providers are
                    // skipped; if none is enabled the wait still runs to the timeout and the last
                    // known location is used.
                    lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                }
            }
            // The await result is ignored: an early release and a timeout both go on to read the
            // best fix.
            done.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (SecurityException e) {
            Logger.e(TAG, "No location permission", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to return whatever was found so far.
            Thread.currentThread().interrupt();
        } finally {
            try {
                // Removed in finally so the listener stops receiving fixes once this method
                // returns.
                lm.removeUpdates(listener);
            } catch (SecurityException e) {
                // nothing was requested
            }
        }
        synchronized (best) {
            if (best[0] != null) {
                return best[0];
            }
        }
        Location lastKnown = null;
        try {
            for (String provider : providers) {
                Location candidate = lm.getLastKnownLocation(provider);
                // Picks the most accurate last known fix over the same providers, with the same
                // rule as live fixes.
                if (candidate != null && isBetter(candidate, lastKnown)) {
                    lastKnown = candidate;
                }
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "No location permission", e);
        }
        return lastKnown;
    }

    private List<String> providers() {
        String type = SdkData.getLocationUpdateProviderType(context);
        List<String> providers = new ArrayList<String>();
        // An unrecognised or null type asks both providers, GPS first; network-only drops GPS and
        // GPS-only drops network.
        if (!RalnevanLocation.PROVIDER_TYPE_NETWORK_ONLY.equals(type)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (!RalnevanLocation.PROVIDER_TYPE_GPS_ONLY.equals(type)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /**
     * Any fix beats none, and a fix without accuracy never replaces one already held. For example,
     * a 12 m fix replaces a 30 m one, while an equally accurate fix keeps the earlier one because
     * the comparison is strict.
     */
    private static boolean isBetter(Location candidate, Location current) {
        if (current == null) {
            return true;
        }
        if (!candidate.hasAccuracy()) {
            return false;
        }
        return !current.hasAccuracy() || candidate.getAccuracy() < current.getAccuracy();
    }

    /** Sends the location to the vendor's server; false when not registered or on any error. */
    public boolean sendLocation(Context context, Location location) {
        if (location == null) {
            return false;
        }
        String xid = SdkData.getXid(context);
        // A missing or empty xid means not registered; geofences are not updated either in that
        // case.
        if (xid == null || xid.length() == 0) {
            Logger.w(TAG, "Not registered, location not sent");
            return false;
        }
        boolean sent = false;
        try {
            JSONObject body = new JSONObject();
            body.put("latitude", location.getLatitude());
            body.put("longitude", location.getLongitude());
            if (location.hasAccuracy()) {
                body.put("accuracy", location.getAccuracy());
            }
            body.put("provider", location.getProvider());
            // The timestamp is the fix time, not the time of sending.
            body.put("timestamp", ISO8601.toString(new Date(location.getTime())));
            String url = Endpoint.getInstance(context).getLocationURL() + xid + "?appKey=" + SdkData.getAppKey(context);
            HttpHelper.Response response = HttpHelper.postJson(url, body.toString());
            // 200 is accepted as success as well as the expected 204.
            sent = response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT
                    || response.getHttpResponseCode() == HttpURLConnection.HTTP_OK;
            if (sent) {
                Bundle bundle = new Bundle();
                bundle.putString(Feedback.PROVIDER_EXTRA, location.getProvider());
                bundle.putDouble(Feedback.LAT_EXTRA, location.getLatitude());
                bundle.putDouble(Feedback.LNG_EXTRA, location.getLongitude());
                // Feedback is broadcast only after a successful send.
                DeliveryChannel.broadcastFeedback(context, Feedback.LOCATION_UPDATED, bundle, null);
            } else {
                Logger.e(TAG, "Location update failed: " + response);
            }
        } catch (Exception e) {
            // Any failure, including JSON or network errors, leaves sent false without stopping
            // the geofence step.
            Logger.e(TAG, "Location update failed", e);
        }
        if (SdkData.isGeofencingEnabled(context)) {
            // Geofences are refreshed whether or not the send succeeded.
            new GeofenceUpdateTask().performTask(context, location);
        }
        return sent;
    }
}
