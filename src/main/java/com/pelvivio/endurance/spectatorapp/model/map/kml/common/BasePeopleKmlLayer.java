package com.pelvivio.endurance.spectatorapp.model.map.kml.common;

import android.content.Context;

import androidx.annotation.RawRes;

import com.pelvivio.endurance.spectatorapp.EventApp;

import java.io.InputStream;

/**
 * Adds nothing to BaseKmlLayer; it exists as a separate type for people layers.
 */
public abstract class BasePeopleKmlLayer<MP, MK, PL> extends BaseKmlLayer<MP, MK, PL> {

	/**
	 * Constructor by raw resource file with app context.
	 *
	 * @param rawResourceId raw resource id of kml file
	 */
	public BasePeopleKmlLayer(@RawRes int rawResourceId, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		// Uses the application context from EventApp.
		this(EventApp.getApplication(), rawResourceId, markerDrawer, polylineDrawer, boundsDrawer);
	}

	/**
	 * Constructor by raw resource file with specified context.
	 *
	 * @param context       context instance
	 * @param rawResourceId raw resource id of kml file
	 */
	public BasePeopleKmlLayer(Context context, @RawRes int rawResourceId, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		// The opened stream is handed to the base layer, which reads it.
		this(context.getResources().openRawResource(rawResourceId), markerDrawer, polylineDrawer, boundsDrawer);
	}

	/**
	 * Constructor by input stream.
	 *
	 * @param inputStream file input stream
	 */
	public BasePeopleKmlLayer(InputStream inputStream, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		super(inputStream, markerDrawer, polylineDrawer, boundsDrawer);
	}

}
