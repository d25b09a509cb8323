/*
 * Callback for reacting when the user taps a point-of-interest mark.
 */
package com.pelvivio.endurance.spectatorapp.features.ar.projection;

import com.pelvivio.endurance.spectatorapp.features.ar.Poi;

public interface PoiListener {

    void onPoiClick(Poi poi);
}
