/*
 * Sends a point notification when the device reaches a course hotspot, once per visit. The
 * constructor keeps only the locations whose "style" extra names a split, start or finish, and
 * writes the inner radius into each one's accuracy. pointNotification tests every hotspot against
 * a position. A hotspot not in the closed cache fires when LocationUtils.isApproaching returns
 * true, and it is then cached. A cached hotspot stays silent until isLeave finds the position
 * outside a copy that carries the doubled radius, and only then is it dropped from the cache. Each
 * fired hotspot with a non-empty name becomes a PointNotificationRequest sent through
 * EventService.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.location.Location;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.activeLog.ActiveLog;
import com.pelvivio.endurance.spectatorapp.model.pojo.PointNotificationRequest;
import com.pelvivio.endurance.spectatorapp.utils.LocationUtils;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class GpsNotificationManager {
    private static final String TAG = GpsNotificationManager.class.getSimpleName();
    private static final float HOTSPOT_RADIUS_IN = 50.0f;
    /**
     * Exit is tested against twice the entry radius, 100 against 50, so leaving is judged on a
     * wider circle than arriving.
     */
    private static final float HOTSPOT_RADIUS_OUT = HOTSPOT_RADIUS_IN * 2;

    private String mParticipantId;
    private String mDeviceUuId;
    private List<Location> mHotspots;
    /**
     * Hotspots that have already fired. Entries are matched by exact latitude and longitude, not
     * by object identity.
     */
    private List<Location> mClosedHotspots = new ArrayList<>();

    public GpsNotificationManager(String participantId, String deviceUuId, List<Location> locations) {
        mParticipantId = participantId;
        mDeviceUuId = deviceUuId;
        mHotspots = buildHotspots(locations);
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public List<Location> buildHotspots(List<Location> locations) {
        return Observable.from(locations)
                .filter(this::isHotspot)
                .map(location -> {
                    // The caller's Location objects are changed in place: their accuracy is
                    // overwritten with 50, and the returned list holds those same instances.
                    location.setAccuracy(HOTSPOT_RADIUS_IN);
                    return location;
                })
                .toList()
                .toBlocking()
                .first();
    }

    public boolean isHotspot(Location location) {
        String style = LocationUtils.getStringExtra(location, "style", "");
        // A missing or empty style means the location is not a hotspot. The match is a
        // case-insensitive substring test, so "Split_3" or "Finish Line" both qualify.
        if (TextUtils.isEmpty(style))
            return false;

        String lowerCase = style.toLowerCase();
        return lowerCase.contains("split_") || lowerCase.contains("start") || lowerCase.contains("finish");
    }

    public void pushNotification(Location location) {
        pointNotification(location)
                .subscribe(new LogSubscriber("push_notification"));
    }

    public Observable<Void> pointNotification(Location location) {
        // With no position or no hotspots, an empty stream is returned, so no request is made and
        // the subscriber simply completes.
        if (location == null || mHotspots == null || mHotspots.isEmpty())
            return Observable.empty();

        // The pipeline runs on the computation scheduler, so the cache reads and writes in
        // checkValid and addIntoCache happen on that thread. A hotspot is cached before the name
        // filter runs, so an unnamed hotspot is still marked closed even though it sends nothing.
        return Observable.from(mHotspots)
                .subscribeOn(Schedulers.computation())
                .filter(hotspot -> checkValid(hotspot, MapUtils.verify(location)))
                .doOnNext(this::addIntoCache)
                .map(this::getName)
                .filter(name -> !TextUtils.isEmpty(name))
                .map(s -> new PointNotificationRequest(mDeviceUuId, mParticipantId, s))
                .doOnNext(request -> ActiveLog.d(getClass(), TAG + " push point: " + request))
                .flatMap(EventService::pointNotification);
    }

    private boolean checkValid(Location hotspot, Location source) {
        ActiveLog.d(getClass(), TAG + " checkValid hotspot: " + hotspot + ", location: " + source);

        // A cached hotspot never fires again while cached. Even the pass that removes it returns
        // false, so it can only fire again on a later position.
        if (isInCache(hotspot)) {
            if (isLeave(source, hotspot))
                removeFromCache(hotspot);

            return false;
        }

        boolean approaching = LocationUtils.isApproaching(source, hotspot);
        ActiveLog.d(getClass(), TAG + " hotspot: " + hotspot);
        ActiveLog.d(getClass(), TAG + " location: " + source);
        ActiveLog.d(getClass(), TAG + " isApproaching: " + approaching);
        return approaching;
    }

    private boolean isLeave(Location location, Location hotspot) {
        // The check uses a copy, so the cached hotspot keeps its own accuracy of 50.
        Location outHotspot = new Location(hotspot);
        outHotspot.setAccuracy(HOTSPOT_RADIUS_OUT);
        boolean approaching = LocationUtils.isApproaching(location, outHotspot);
        return !approaching;
    }

    private boolean isInCache(Location hotspot) {
        // An empty cache short-circuits without building an Observable.
        if (mClosedHotspots.isEmpty())
            return false;

        return Observable.from(mClosedHotspots)
                .exists(item -> isSameLocation(item, hotspot))
                .toBlocking()
                .first();
    }

    private void removeFromCache(Location hotspot) {
        if (mClosedHotspots == null || mClosedHotspots.isEmpty())
            return;

        ActiveLog.d(getClass(), TAG + " leave target: " + hotspot);

        // The list is rebuilt without every entry at the same coordinates, so any duplicates are
        // removed together.
        mClosedHotspots = Observable.from(mClosedHotspots)
                .filter(item -> !isSameLocation(item, hotspot))
                .toList()
                .toBlocking()
                .first();
    }


    private void addIntoCache(Location hotspot) {
        if (mClosedHotspots == null)
            mClosedHotspots = new ArrayList<>();

        mClosedHotspots.add(hotspot);
    }

    private boolean isSameLocation(Location source, Location other) {
        return source != null
                && other != null
                && source.getLatitude() == other.getLatitude()
                && source.getLongitude() == other.getLongitude();
    }

    public String getName(Location location) {
        String courseName = LocationUtils.getStringExtra(location, "courseName", "");
        String name = LocationUtils.getStringExtra(location, "name", "");
        if (TextUtils.isEmpty(courseName) && TextUtils.isEmpty(name))
            return "";

        // Example: courseName "10K" and name "" give "10K", and both set give "10K Mile 3". The
        // trim drops the space that is left over when one side is empty.
        return (courseName + " " + name).trim();
    }
}
