/*
 * Tracker layer fed by an Observable of marker options keyed by strings; all of its behaviour
 * comes from the base class.
 */
package event.module.map;

import event.module.base.map.AbsTrackerLayer;

import java.util.Map;

import rx.Observable;

public class TrackLayer extends AbsTrackerLayer<GeolocationMarkerOptions> {

    public TrackLayer(String name,
                      Observable<Map<String, GeolocationMarkerOptions>> flowable) {
        super(name, flowable);
    }

}
