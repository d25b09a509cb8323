/*
 * Tracking layer that lets the base class handle each map of marker options, then recentres the
 * map on the marker whenever exactly one marker feature exists.
 */
package event.module.map;

import event.module.base.map.common.BaseGeolocationMarker;

import java.util.Map;

import rx.Observable;

public class FollowTrackLayer extends TrackLayer {

    public FollowTrackLayer(String name,
                            Observable<Map<String, GeolocationMarkerOptions>> flowable) {
        super(name, flowable);
    }

    @Override
    public void onNext(Map<String, GeolocationMarkerOptions> tracks) {
        // The base update runs first, so the marker set is read only after the base class has
        // processed these tracks.
        super.onNext(tracks);
        Map<String, BaseGeolocationMarker> markers =  getMarkerFeatures();
        if (markers.size() == 1) {
            for (BaseGeolocationMarker marker : markers.values()) {
                if (marker != null) {
                    moveMapToMarker(marker);
                }
            }
        }
    }
}
