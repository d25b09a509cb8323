/*
 * Handles the map side of a parsed KML layer. The drawMarker and drawPolyline hooks hand each
 * parsed item to an injected drawer, set the result to the layer's current visibility, publish it
 * on a subject and record it. Recorded objects serve later visibility changes and removal. The
 * completion hooks end those streams, and the line completion also notifies the polylines
 * listener. setVisible toggles every recorded object and, when switching on, frames the map. clear
 * drops the drawers first, so nothing new is drawn afterwards, and then removes recorded objects
 * through the abstract subclass hooks.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import androidx.annotation.RawRes;
import androidx.collection.ArrayMap;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlLineString;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlLineStyle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * KML files layer parser and renderer implementation.
 * Responsible for parsing and rendering points and linestring from KML file.
 */
public abstract class BaseKmlLayer<MP, MK, PL> extends RxKmlLayer {

	protected static final int MAP_PADDING = 50;

	/**
	 * PublishSubject is hot: a subscriber gets only the objects emitted after it subscribes, and
	 * nothing after onCompleted.
	 */
	private final PublishSubject<MK> mMarkerSubject;
	private final PublishSubject<PL> mPolylineSubject;

	private KmlBoundsDrawer<MP> mBoundsDrawer;
	private KmlMarkerDrawer<MP, MK> mMarkerDrawer;
	private KmlPolylineDrawer<MP, PL> mPolylineDrawer;

	/**
	 * Keyed by parsed point so renderMarker can find the marker built for that point; lookups rely
	 * on KmlPoint's equals and hashCode.
	 */
	private Map<KmlPoint, MK> mMarkerMap;
	private List<PL> mPolylineList;

	private OnPolylinesListener mOnPolylinesListener;

	/**
	 * Starts false, so anything drawn before setVisible(true) is created hidden.
	 */
	private boolean mIsVisible;

	/**
	 * Constructor by input stream.
	 *
	 * @param inputStream file input stream
	 */
	public BaseKmlLayer(InputStream inputStream, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		super(inputStream);
		mMarkerSubject = PublishSubject.create();
		mPolylineSubject = PublishSubject.create();
		mMarkerDrawer = markerDrawer;
		mPolylineDrawer = polylineDrawer;
		mBoundsDrawer = boundsDrawer;
		mMarkerMap = new ArrayMap<>();
		mPolylineList = new ArrayList<>();
	}

	/**
	 * Constructor by raw resource file with app context.
	 *
	 * @param rawResourceId raw resource id of kml file
	 */
	public BaseKmlLayer(@RawRes int rawResourceId, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		this(EventApp.getApplication(), rawResourceId, markerDrawer, polylineDrawer, boundsDrawer);
	}

	/**
	 * Constructor by raw resource file with specified context.
	 *
	 * @param context       context instance
	 * @param rawResourceId raw resource id of kml file
	 */
	public BaseKmlLayer(Context context, @RawRes int rawResourceId, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		this(context.getResources().openRawResource(rawResourceId), markerDrawer, polylineDrawer, boundsDrawer);
	}

	@Override
	protected void renderMarker(KmlPoint kmlPoint, Bitmap bitmap) {
		// Re-renders the marker already recorded for this point with a new bitmap; after clear the
		// drawer is null and this returns early.
		if (mMarkerDrawer == null) {
			return;
		}
		mMarkerDrawer.draw(mMarkerMap.get(kmlPoint), bitmap);
	}

	@Override
	protected void drawMarker(KmlPoint kmlPoint, KmlIconStyle kmlIconStyle, Bitmap bitmap) {
		// Visibility is applied before publishing, so subscribers never receive a marker in the
		// wrong state. A null marker, as when there is no drawer, is neither published nor
		// recorded.
		MK marker = createMarker(kmlPoint, kmlIconStyle, bitmap);
		if (marker != null) {
			setMarkerVisible(marker, mIsVisible);
			mMarkerSubject.onNext(marker);
			mMarkerMap.put(kmlPoint, marker);
		}
	}

	/**
	 * Overridable so subclasses can attach data to each new marker, as BaseCourseMapKmlLayer does;
	 * returns null once clear has dropped the drawer.
	 */
	protected MK createMarker(KmlPoint kmlPoint, KmlIconStyle kmlIconStyle, Bitmap bitmap) {
		if (mMarkerDrawer == null) {
			return null;
		}
		return mMarkerDrawer.draw(kmlPoint, kmlIconStyle, bitmap);
	}

	@Override
	protected void drawPolyline(KmlLineString kmlLineString, KmlLineStyle lineStyle) {
		// Same order as drawMarker: create, match current visibility, publish, then record for
		// later toggling and removal.
		PL polyline = createPolyline(kmlLineString, lineStyle);
		if (polyline != null) {
			setLineVisible(polyline, mIsVisible);
			mPolylineSubject.onNext(polyline);
			mPolylineList.add(polyline);
		}
	}

	protected PL createPolyline(KmlLineString kmlLineString, KmlLineStyle lineStyle) {
		if (mPolylineDrawer == null) {
			return null;
		}
		return mPolylineDrawer.draw(kmlLineString, lineStyle);
	}

	@Override
	protected void onLinesComplete() {
		// The listener runs before the subject completes, so it fires ahead of subscribers'
		// onCompleted.
		if (mOnPolylinesListener != null) {
			mOnPolylinesListener.onPolylinesReady();
		}
		mPolylineSubject.onCompleted();
	}

	@Override
	protected void onMarkersComplete() {
		mMarkerSubject.onCompleted();
	}

	@Override
	protected void showMapBounds(List<Location> locations) {
		// After clear the bounds drawer is null, so bounds requests are ignored.
		if (mBoundsDrawer == null) {
			return;
		}
		mBoundsDrawer.draw(locations);
	}

	@Override
	public void clear() {
		// Nulling the drawers first makes any later create or render call return early instead of
		// drawing on the map.
		mMarkerDrawer = null;
		mPolylineDrawer = null;
		mBoundsDrawer = null;
		// These actually take each object off the map via the subclass hooks, unlike removeMarkers
		// and removeLines, which only forget them here.
		clearMarkers();
		clearLines();
		super.clear();
	}

	private void clearMarkers() {
		if (mMarkerMap == null || mMarkerMap.isEmpty()) {
			return;
		}
		for (MK marker : mMarkerMap.values()) {
			if (marker == null) {
				continue;
			}
			removeMarker(marker);
		}
		mMarkerMap.clear();
	}

	private void clearLines() {
		if (mPolylineList == null || mPolylineList.isEmpty()) {
			return;
		}
		for (PL polyline : mPolylineList) {
			if (polyline == null) {
				continue;
			}
			removeLine(polyline);
		}
		mPolylineList.clear();
	}

	@Override
	protected void removeLines() {
		// Only forgets the recorded lines here; any removal from the map is left to the
		// superclass.
		if (mPolylineList != null && !mPolylineList.isEmpty()) {
			mPolylineList.clear();
		}
		super.removeLines();
	}

	@Override
	protected void removeMarkers() {
		if (mMarkerMap != null && !mMarkerMap.isEmpty()) {
			mMarkerMap.clear();
		}
		super.removeMarkers();
	}

	/**
	 * Returns the subject itself, so late subscribers miss markers already drawn.
	 */
	public Observable<MK> markers() {
		return mMarkerSubject;
	}

	public Observable<PL> lines() {
		return mPolylineSubject;
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	public void setVisible(boolean visible) {
		// The flag is stored first because the showMapBounds override below reads it. For example,
		// setVisible(true) toggles everything on and then frames the map, while setVisible(false)
		// hides everything without moving the view.
		mIsVisible = visible;
		setLinesVisible(visible);
		setMarkersVisible(visible);
		if (visible) showMapBounds();
	}

	public void setOnPolylinesReadyListener(OnPolylinesListener onPolylinesListener) {
		mOnPolylinesListener = onPolylinesListener;
	}

	private void setLinesVisible(boolean visible) {
		if (mPolylineList == null || mPolylineList.isEmpty()) return;
		for (PL polyline : mPolylineList) {
			if (polyline == null) {
				continue;
			}
			setLineVisible(polyline, visible);
		}
	}

	private void setMarkersVisible(boolean visible) {
		if (mMarkerMap == null || mMarkerMap.isEmpty()) return;
		Collection<MK> markers = mMarkerMap.values();
		if (markers == null || mMarkerMap.isEmpty()) return;
		for (MK marker : markers) {
			if (marker == null) {
				continue;
			}
			setMarkerVisible(marker, visible);
		}
	}

	@Override
	protected void showMapBounds() {
		// Keeps a hidden layer from reframing the map.
		if (mIsVisible) {
			super.showMapBounds();
		}
	}

	public interface OnPolylinesListener {
		void onPolylinesReady();
	}

	/**
	 * Subclasses bind PL and MK to concrete map objects through these four hooks; they are called
	 * with non-null objects only.
	 */
	public abstract void setLineVisible(PL polyline, boolean visible);

	protected abstract void removeLine(PL polyline);

	public abstract void setMarkerVisible(MK marker, boolean visible);

	protected abstract void removeMarker(MK marker);

}
