/*
 * Map layer whose data is a map of ids to marker options, fed by an Rx Observable. The constructor
 * subscribes at once and moves delivery to the Android main thread, so each onNext replaces the
 * layer data there. bindDataSource swaps the source, and clearDataSource removes the drawing and
 * stops delivery. A TrackRenderer passed to storeRenderer is kept for marker lookups and camera
 * moves. A track filter set before or after that renderer is applied once both exist.
 */
package event.module.base.map;

import arch.component.logger.MobileLog;
import arch.maps.utils.Layer;
import arch.maps.utils.Renderer;

import event.module.base.map.common.BaseGeolocationMarker;
import event.module.base.map.common.BaseGeolocationMarkerOptions;

import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class AbsTrackerLayer<U extends BaseGeolocationMarkerOptions>
        extends Layer<Map<String, U>> implements Observer<Map<String, U>> {
    private static final String TAG = "AbsTrackerLayer";
    private Subscription mSubscription;
    private TrackRenderer mTrackRenderer;
    private TrackRenderer.TrackFilter mTrackFilter;

    public AbsTrackerLayer(String layerId,
                           Observable<Map<String, U>> observable) {
        super(layerId);
        mSubscription = observable.observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(AbsTrackerLayer.this);
    }

    /**
     * Replaces the subscription field, unsubscribing the previous one first so only the new
     * source keeps delivering.
     */
    public void bindDataSource(Observable<Map<String, U>> observable) {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mSubscription = observable.observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(AbsTrackerLayer.this);
    }

    @Override
    public void storeRenderer(Renderer renderer) {
        super.storeRenderer(renderer);
        // Other renderer types are stored only by the superclass, so the marker and filter methods
        // below do nothing for them.
        if (renderer instanceof TrackRenderer) {
            mTrackRenderer = (TrackRenderer) renderer;
            setTrackRenderFilter();
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged; under the Rx contract this subscription delivers nothing
        // further, and the layer keeps its last data.
        MobileLog.e(TAG, "Exception|BaseGeolocationMarkerOptions", e);
    }

    @Override
    public void onNext(Map<String, U> data) {
        setData(data);
    }

    protected void moveMapToMarker(final BaseGeolocationMarker marker) {
        if (mTrackRenderer != null) {
            mTrackRenderer.moveMapToMarker(marker);
        }
    }

    /** Centres the map on the marker drawn for this id (the friend list's row clicks). */
    public void moveMapToMarkerById(String markerId) {
        if (mTrackRenderer != null) {
            mTrackRenderer.moveMapToMarkerById(markerId);
        }
    }

    public void clearDataSource() {
        if (mTrackRenderer != null) {
            mTrackRenderer.removeLayerFromMap();
        }
        // Nulling the field lets a later bindDataSource subscribe afresh; the renderer reference
        // is kept, so marker lookups still go to it.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    public void setTrackFilter(TrackRenderer.TrackFilter filter) {
        mTrackFilter = filter;
        setTrackRenderFilter();
    }

    private void setTrackRenderFilter() {
        if (mTrackRenderer != null && mTrackFilter != null) {
            mTrackRenderer.setFilter(mTrackFilter);
        }
    }

    /**
     * Returns null until a TrackRenderer has been stored.
     */
    public String findMarkerId(Object markerV2) {
        return mTrackRenderer != null ? mTrackRenderer.findMarkerId(markerV2) : null;
    }

    protected Map<String, BaseGeolocationMarker> getMarkerFeatures() {
        return mTrackRenderer == null ? null : mTrackRenderer.getMarkerFeatures();
    }
}
