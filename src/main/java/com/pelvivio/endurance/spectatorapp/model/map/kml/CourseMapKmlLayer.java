/*
 * Google Maps binding for the course-map KML layer. The constructors chain from a raw resource id,
 * through the application or a given context, to an opened stream. That stream goes to the base
 * class together with a marker, polyline and bounds drawer that all share one map. The visibility
 * and removal hooks act directly on the Marker and Polyline objects the drawers returned.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.map.kml.common.BaseCourseMapKmlLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.InputStream;

public class CourseMapKmlLayer extends BaseCourseMapKmlLayer<GoogleMap, Marker, Polyline> {
    public CourseMapKmlLayer(int kmlResId, GoogleMap map) {
        this(EventApp.getApplication(), kmlResId, map);
    }

    public CourseMapKmlLayer(Context context, int kmlResId, GoogleMap map) {
        this(context.getResources().openRawResource(kmlResId), map);
    }

    public CourseMapKmlLayer(InputStream stream, GoogleMap map) {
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
