// Part of the Google Maps stand-in (not a class of the library): the records a stand-in GoogleMap keeps
// of what was added to it, in order, so tests can read what a renderer put on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class MapObjects {

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<>();

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        mPolygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        mCircles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        mGroundOverlays.add(overlay);
        return overlay;
    }

    void remove(Object mapObject) {
        mMarkers.remove(mapObject);
        mPolylines.remove(mapObject);
        mPolygons.remove(mapObject);
        mCircles.remove(mapObject);
        mGroundOverlays.remove(mapObject);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(mCircles);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(mGroundOverlays);
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mPolygons.clear();
        mCircles.clear();
        mGroundOverlays.clear();
    }
}
