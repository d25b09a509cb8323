/*
 * Turns a parsed KML line string into a polyline on a Google map. Each coordinate becomes a
 * LatLng, and the points go into polyline options. The optional line style then sets color and
 * width, and the map adds the finished polyline.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.map.kml.common.KmlPolylineDrawer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlLineString;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlLineStyle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Gmap PolyLine drawer implementation.
 */
public class PolyLineDrawer extends KmlPolylineDrawer<GoogleMap, Polyline> {

	public PolyLineDrawer(GoogleMap map) {
		super(map);
	}

	@Override
	public Polyline draw(KmlLineString lineString, KmlLineStyle lineStyle) {
		// With no map there is nothing to add to, so this returns null, and BaseKmlLayer then
		// neither publishes nor records a line.
		if (mMap == null) {
			return null;
		}
		List<Location> coordinates = lineString.getCoordinates();
		List<LatLng> points = new ArrayList<>();
		// A null or empty coordinate list still yields a polyline, just one with no points.
		if (coordinates != null && !coordinates.isEmpty()) {
			for (Location coordinate : coordinates) {
				points.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
			}
		}
		PolylineOptions polylineOptions = new PolylineOptions().addAll(points);
		polylineOptions = renderPolyline(polylineOptions, lineStyle);
		Polyline polyline = mMap.addPolyline(polylineOptions);

		return polyline;
	}

	private PolylineOptions renderPolyline(PolylineOptions polylineOptions, KmlLineStyle lineStyle) {
		// Without a style the options are returned unchanged, so color and width keep their
		// defaults.
		if (lineStyle == null) {
			return polylineOptions;
		}
		return polylineOptions.color(lineStyle.getColor()).width(lineStyle.getWidth());
	}
}
