/*
 * Base for marker drawers on a map of type MP. One draw creates a marker of type MK from a point,
 * style and bitmap. The other receives an existing marker and a new bitmap, as in BaseKmlLayer's
 * renderMarker.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.common;

import android.graphics.Bitmap;

import com.pelvivio.endurance.spectatorapp.model.map.MapDrawer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;

public abstract class KmlMarkerDrawer<MP, MK> extends MapDrawer<MP> {

	public KmlMarkerDrawer(MP map) {
		super(map);
	}

	public abstract MK draw(KmlPoint model, KmlIconStyle iconStyle, Bitmap bitmap);

	public abstract void draw(MK marker, Bitmap bitmap);
}
