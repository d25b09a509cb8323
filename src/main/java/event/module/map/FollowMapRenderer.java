/*
 * Extends the track renderer so that, once its layer is on the map, the camera centres on the
 * tracked marker if there is exactly one. With zero or several markers the camera stays where it
 * was.
 */
package event.module.map;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;

import event.module.base.map.common.BaseGeolocationMarker;

public class FollowMapRenderer extends TrackMapRenderer {

    public FollowMapRenderer(GoogleMap map, FragmentActivity activity) {
        super(map, activity);
    }

    @Override
    public void addLayerToMap() {
        super.addLayerToMap();
        // This runs after the base class adds the layer, so the marker features it checks are the
        // ones the base class just set up.
        checkFollowable();
    }

    /**
     * automatic move map when only one marker
     */
    private void checkFollowable() {
        // Any count other than one returns here, so the loop below runs at most once.
        if (getMarkerFeatures().size() != 1) {
            return;
        }

        for (BaseGeolocationMarker marker : getMarkerFeatures().values()) {
            if (marker == null) {
                break;
            }
            moveMapToMarker(marker);
        }
    }

}
