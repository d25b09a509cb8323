/*
 * Google Maps binding for the generic KML layer, built the same way as the course-map layer. A raw
 * resource id resolves through a context to an input stream, and the base class receives marker,
 * polyline and bounds drawers over one shared map. Showing, hiding and removing features call
 * straight through to the Marker and Polyline those drawers returned.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.map.kml.common.BaseKmlLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.InputStream;

public class KmlLayer extends BaseKmlLayer<GoogleMap, Marker, Polyline> {
    public KmlLayer(int kmlResId, GoogleMap map) {
        this(EventApp.getApplication(), kmlResId, map);
    }

    public KmlLayer(Context context, int kmlResId, GoogleMap map) {
        this(context.getResources().openRawResource(kmlResId), map);
    }

    public KmlLayer(InputStream stream, GoogleMap map) {
        super(stream, new MarkerDrawer(map), new PolyLineDrawer(map), new BoundsDrawer(map));
    }

    @Override
    public void setLineVisible(Polyline line, boolean visible) {
        line.setVisible(visible);
    }

    @Override
    public void setMarkerVisible(Marker marker, boolean visible) {
        marker.setVisible(visible);
    }

    @Override
    protected void removeMarker(Marker marker) {
        marker.remove();
    }

    @Override
    protected void removeLine(Polyline line) {
        line.remove();
    }
}
