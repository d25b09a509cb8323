/*
 * Base for line drawers: draw turns a KML line string and an optional style into a polyline of
 * type PL. PolyLineDrawer does this for Google Maps.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.common;

import com.pelvivio.endurance.spectatorapp.model.map.MapDrawer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlLineString;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlLineStyle;

public abstract class KmlPolylineDrawer<MP, PL> extends MapDrawer<MP> {

	public KmlPolylineDrawer(MP map) {
		super(map);
	}

	public abstract PL draw(KmlLineString model, KmlLineStyle lineStyle);
}
