/*
 * Base for drawers that take a layer's list of locations and frame them on a map of type T.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.common;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.map.MapDrawer;

import java.util.List;

public abstract class KmlBoundsDrawer<T> extends MapDrawer<T> {

	protected static final int BOUNDS_PADDING = 50;

	public KmlBoundsDrawer(T map) {
		super(map);
	}

	public abstract void draw(List<Location> locations);
}
