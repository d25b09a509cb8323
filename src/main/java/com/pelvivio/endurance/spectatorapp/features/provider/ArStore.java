/*
 * Combines three feeds into one stream of points of interest for the AR view: a POI list from
 * PoisProvider, device fixes from LocationTrackingProvider and compass degrees from
 * CompassProvider. The location and compass receivers forward each value to a shared
 * RepositoryListener, which stores it and calls computeObservable. That method recomputes every
 * POI on a worker thread and, once both a location and a heading are known, publishes the list
 * through notifyData on the main thread. Location flows only after onLocationPermissionsGranted,
 * because resume starts only the compass. pause stops all three feeds and cancels any pending
 * computation.
 */
package com.pelvivio.endurance.spectatorapp.features.provider;

import android.location.Location;

import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.ar.Poi;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetails;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArStore extends RxBinder.Provider<List<Poi>> {
    private static final String TAG = ArStore.class.getSimpleName();
    /**
     * Created lazily by store() and cleared by release(), so the next store() after a release
     * builds a fresh instance with new providers.
     */
    private static ArStore mSINGLETON = null;
    private final RxBinder.Provider<Location> mLocationProvider = new LocationTrackingProvider();
    private final RxBinder.Provider<Float> mCompassProvider = new CompassProvider(
            EventApp.getApplication());
    /**
     * Shared list: PoiListReceiver refills it in place, and computeObservable updates its entries
     * and hands this same instance to notifyData.
     */
    private List<Poi> mPoiList = new ArrayList<>();
    private RxBinder.Receiver<List<Poi>> mPoiListReceiver;
    private RxBinder.Receiver<Location> mLocationReceiver;
    private RxBinder.Receiver<Float> mCompassReceiver;
    /**
     * Both stay null until their first reading; results are published only when both are set.
     */
    private Location mDeviceLocation;
    private Float mCompassDegrees;
    private PoisProvider mPoiListProvider = new PoisProvider();

    public static ArStore store() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (mSINGLETON == null) {
            synchronized (ArStore.class) {
                if (mSINGLETON == null) {
                    mSINGLETON = new ArStore();
                }
            }
        }
        return mSINGLETON;
    }

    public RxBinder.Provider<Float> getCompassProvider() {
        return mCompassProvider;
    }

    public RxBinder.Provider<Location> getLocationProvider() {
        return mLocationProvider;
    }

    final RepositoryListener mRepositoryListener;
    /**
     * The pending background computation; each new reading cancels it, so only the latest one is
     * delivered.
     */
    private Subscription mSubscription;

    private ArStore() {
        // Runs before mRepositoryListener is assigned, which is harmless because PoiListReceiver
        // uses the listener only once location and compass are both non-null, and both are still
        // null here.
        resumePoisProvider();
        mRepositoryListener = new RepositoryListener() {
            @Override
            public void onLocation(Location location) {
                mDeviceLocation = location;
                computeObservable();
            }

            @Override
            public void onCompassDegree(Float degree) {
                mCompassDegrees = degree;
                computeObservable();
            }
        };
        mLocationReceiver = new LocationReceiver(mRepositoryListener);
        mCompassReceiver = new CompassReceiver(mRepositoryListener);
    }

    /**
     * Re-enables the base provider and re-registers the compass receiver; location is started
     * separately through onLocationPermissionsGranted.
     */
    public void resume() {
        super.resume();
        resumeCompassProvider();
    }

    public void pause() {
        stopLocationProvider();
        stopCompassProvider();
        mPoiListProvider.stop(mPoiListReceiver);
        // Cancels a computation that is still running, so its result cannot reach receivers after
        // pausing.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mSubscription = null;
    }

    public void switchCourse(String name) {
        // Emptying the list first means computations that run before the new course's data arrives
        // publish an empty list rather than the old course's points.
        mPoiList.clear();
        mPoiListProvider.switchCourse(name);
        // Registers a fresh PoiListReceiver and resumes, so the new course's points refill
        // mPoiList.
        resumePoisProvider();
    }

    public static void release() {
        // forceRelease comes from the base provider; the instance is then dropped.
        if (mSINGLETON != null) {
            mSINGLETON.forceRelease();
        }
        mSINGLETON = null;
    }

    public void onLocationPermissionsGranted() {
        resumeLocationProvider();
    }

    private void resumePoisProvider() {
        mPoiListReceiver = new PoiListReceiver();
        mPoiListProvider.register(mPoiListReceiver);
        mPoiListProvider.resume();
    }

    public void resumeCoursesProvider(RxBinder.Receiver<Boolean> courseReceiver) {
        mPoiListProvider.getCoursesProvider().register(courseReceiver);
        mPoiListProvider.getCoursesProvider().resume();
    }

    public void stopCoursesProvider(RxBinder.Receiver<Boolean> courseReceiver) {
        mPoiListProvider.getCoursesProvider().stop(courseReceiver);
    }

    private void resumeLocationProvider() {
        mLocationProvider.register(mLocationReceiver);
        mLocationProvider.resume();
    }

    private void stopLocationProvider() {
        mLocationProvider.stop(mLocationReceiver);
    }

    private void resumeCompassProvider() {
        mCompassProvider.register(mCompassReceiver);
        mCompassProvider.resume();
    }

    private void stopCompassProvider() {
        mCompassProvider.stop(mCompassReceiver);
    }

    public HotspotDetails getHotspotDetails(Poi poi) {
        return mPoiListProvider.getHotspotDetails(poi);
    }

    public String getDefaultCourse() {
        return mPoiListProvider.getDefaultCourse().getName();
    }

    public List<String> getCourseList() {
        List<String> courseTitles = new ArrayList<>();
        // Returns an empty list while the provider has no course list yet; otherwise it returns
        // the names in the provider's order.
        if (mPoiListProvider.getCourseList() != null) {
            for (ConfigEntity.CourseEntity course : mPoiListProvider.getCourseList()) {
                courseTitles.add(course.getName());
            }
        }
        return courseTitles;
    }

    /**
     * Returns null while the course list is unavailable or no course is at the position (ArActivity
     * holds -1 while its course is not in the list).
     */
    public ConfigEntity.CourseEntity getCourse(int position) {
        if (mPoiListProvider.getCourseList() != null && position >= 0
                && position < mPoiListProvider.getCourseList().size()) {
            return mPoiListProvider.getCourseList().get(position);
        }
        return null;
    }

    public boolean isDistanceImperial() {
        return mPoiListProvider.isUseImperial();
    }

    // ============================================= Single logic ===============================================

    private void computeObservable() {
        // Only the newest reading's computation survives; for example, a compass update that
        // arrives while a location computation runs cancels it and starts one that covers both
        // stored values.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }

        // fromCallable runs the loop on a new thread, and each Poi is updated in place with
        // whichever of location and heading is known.
        mSubscription = Observable.fromCallable(() -> {
            // Example: a location with no heading yet still updates distances, but onNext below
            // does not publish until a heading arrives too.
            if (!mPoiList.isEmpty() && (mDeviceLocation != null || mCompassDegrees != null)) {
                for (Poi each : mPoiList) {
                    if (mDeviceLocation != null) each.compute(mDeviceLocation);
                    if (mCompassDegrees != null) each.computeAngle(mCompassDegrees);
                }
            }
            return mPoiList;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Poi>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MobileLog.e(ArStore.class, "ComputeError", e);
                    }

                    @Override
                    public void onNext(List<Poi> list) {
                        // Rechecks both readings on the main thread, so partial results are
                        // computed but never published.
                        if (mDeviceLocation != null && mCompassDegrees != null) {
                            notifyData(list);
                        }
                    }
                });
    }

    // =================================== Provider Receiver ===========================
    private class PoiListReceiver implements RxBinder.Receiver<List<Poi>> {

        @Override
        public void onProviderData(List<Poi> data) {
            // Clears and refills instead of reassigning, which keeps the instance shared with
            // computeObservable.
            mPoiList.clear();
            mPoiList.addAll(data);
            // Recomputes the new points at once with the stored location, and the listener reruns
            // the computation with the current heading as well, so there is no wait for the next
            // sensor update.
            if (mDeviceLocation != null && mCompassDegrees != null) {
                mRepositoryListener.onLocation(mDeviceLocation);
            }
        }
    }
    // ======================================== Receiver =============================================

    public static class LocationReceiver extends ArReceiver implements RxBinder.Receiver<Location> {
        LocationReceiver(RepositoryListener repositoryListener) {
            super(repositoryListener);
        }

        public void onProviderData(Location data) {
            repositoryListener.onLocation(data);
        }
    }

    /**
     * Forwards each compass degree to the listener, which stores it and recomputes.
     */
    public static class CompassReceiver extends ArReceiver implements RxBinder.Receiver<Float> {
        CompassReceiver(RepositoryListener repositoryListener) {
            super(repositoryListener);
        }

        public void onProviderData(Float data) {
            repositoryListener.onCompassDegree(data);
        }
    }

    /**
     * Holds the listener shared by both sensor receivers.
     */
    abstract static class ArReceiver {
        final RepositoryListener repositoryListener;

        ArReceiver(RepositoryListener repositoryListener) {
            this.repositoryListener = repositoryListener;
        }
    }

    // ============================================ Listener =============================================

    interface RepositoryListener {
        void onLocation(Location location);

        void onCompassDegree(Float degree);
    }
}
