package com.pelvivio.endurance.spectatorapp.model.map.kml.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.RawRes;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.map.Hotspot;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetails;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPlacemark;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * KML files layer parser and renderer implementation for course map.
 * Responsible for parsing and rendering points and linestring from KML file.
 */
public abstract class BaseCourseMapKmlLayer<MP, MK, PL> extends BaseKmlLayer<MP, MK, PL> {

	private Map<KmlPoint, HotspotDetails> mPointMap;
	private Map<MK, Hotspot<MK>> mMarkerMap;

	/**
	 * Constructor by raw resource file with app context.
	 *
	 * @param rawResourceId raw resource id of kml file
	 */
	public BaseCourseMapKmlLayer(@RawRes int rawResourceId, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		this(EventApp.getApplication(), rawResourceId, markerDrawer, polylineDrawer, boundsDrawer);
	}

	/**
	 * Constructor by raw resource file with specified context.
	 *
	 * @param context       context instance
	 * @param rawResourceId raw resource id of kml file
	 */
	public BaseCourseMapKmlLayer(Context context, @RawRes int rawResourceId, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		this(context.getResources().openRawResource(rawResourceId), markerDrawer, polylineDrawer, boundsDrawer);
	}

	/**
	 * Constructor by input stream.
	 *
	 * @param inputStream file input stream
	 */
	public BaseCourseMapKmlLayer(InputStream inputStream, KmlMarkerDrawer<MP, MK> markerDrawer,
			KmlPolylineDrawer<MP, PL> polylineDrawer, KmlBoundsDrawer<MP> boundsDrawer) {
		super(inputStream, markerDrawer, polylineDrawer, boundsDrawer);
		mPointMap = new HashMap<>();
		mMarkerMap = new HashMap<>();
	}

	@Override
	protected Observable<KmlPoint> buildPointSource(Observable<KmlPlacemark> placemarkSource) {
		return super.buildPointSource(placemarkSource)
				.doOnNext(new Action1<KmlPoint>() {
					@Override
					public void call(KmlPoint kmlPoint) {
						// Fills the details map while points stream in; createMarker reads it
						// later by the same KmlPoint key, so points must be emitted before their
						// markers are created.
						mPointMap.put(kmlPoint, buildHotspotDetails(kmlPoint));
					}
				});
	}

	@Override
	protected MK createMarker(KmlPoint kmlPoint, KmlIconStyle kmlIconStyle, Bitmap bitmap) {
		MK marker = super.createMarker(kmlPoint, kmlIconStyle, bitmap);
		// kmlIconStyle must not be null here. A marker whose point has no entry in the details map
		// gets a Hotspot with null details.
		mMarkerMap.put(marker, new Hotspot<>(kmlIconStyle.getId(), marker, mPointMap.get(kmlPoint)));

		return marker;
	}

	/**
	 * Returns empty details for a null point or a blank description, so such points lose id, name
	 * and coordinate too.
	 */
	private HotspotDetails buildHotspotDetails(KmlPoint point) {
		if (point == null) {
			return new HotspotDetails();
		}
		// These are regex patterns that match the literal two-character escapes
		// backslash-r-backslash-n and backslash-n as written in the KML text, not real line
		// breaks.
		String removeRegSeq = "\\r\\n";
		String removeSeq = "\\n";
		String details = point.getDescription();
		if (TextUtils.isEmpty(details)) {
			return new HotspotDetails();
		}
		// The CRLF form must be removed first, or removing the bare backslash-n would leave a
		// stray backslash-r behind.
		details = details.replaceAll(removeRegSeq, "");
		details = details.replaceAll(removeSeq, "");
		String thumbnail = parseDetailsThumbnail(details);
		String description = parseDetailsDescription(details);
		return new HotspotDetails(point.getId(), point.getName(), thumbnail, description,
				point.getCoordinate(), point.isStartPoint(), point.isEndPoint());
	}

	/**
	 * Parse from representation
	 * <pre>
	 * {@code
	 * <es:thumbnail>
	 *     <img src = "thumbnail_url"/>
	 * </es:thumbnail>
	 * }
	 * </pre>
	 * from <b>description</b> of a KML point.
	 *
	 * @param detailsSequence string source of details
	 */
	private String parseDetailsThumbnail(String detailsSequence) {
		// regexp for
		//    <es:thumbnail>
		//        <img src = "thumbnail_url"/>
		//    </es:thumbnail>
		Pattern pattern = Pattern.compile("<es:thumbnail>.*?<img src=" + "\"" + "(.*?)"
				+ "\"" + ".*?>.*?</es:thumbnail>");
		// The pattern wants exactly img src=" with no spaces around the equals sign, despite the
		// spaced form shown above; spaced input yields an empty URL.
		Matcher matcher = pattern.matcher(detailsSequence);
		// An empty string, never null, is returned when there is no match.
		String thumbnailUrl = "";
		if (matcher.find()) {
			thumbnailUrl = matcher.group(1).trim();
		}
		return thumbnailUrl;
	}

	/**
	 * Parse from representation
	 * <pre>
	 * {@code
	 * <es:details>
	 *     parsing part
	 * </es:details>
	 * }
	 * </pre>
	 * from <b>description</b> of a KML point.
	 *
	 * @param detailsSequence string source of details
	 */
	private String parseDetailsDescription(String detailsSequence) {
		// regexp for
		// <es:details>.*?</es:details>
		// with parse group
		Pattern pattern = Pattern.compile("<es:details>" + "(.*?)" + "</es:details>");
		Matcher matcher = pattern.matcher(detailsSequence);
		// Without newline removal '.' would not cross line breaks, so multi-line details would not
		// match.
		String description = "";
		if (matcher.find()) {
			description = matcher.group(1).trim();
		}
		return description;
	}

	/**
	 * Getter for hotspots
	 *
	 * @return Stream of {@link Hotspot} for rendered objects.
	 */
	public Observable<Hotspot<MK>> hotspots() {
		// Emits hotspots for markers made so far, then one for each marker created later. A later
		// marker's hotspot is put into the map before the marker is published, so the lookup finds
		// it.
		return Observable.concat(Observable.from(mMarkerMap.values()),
				markers().map(new Func1<MK, Hotspot<MK>>() {
					@Override
					public Hotspot<MK> call(MK mapKey) {
						return mMarkerMap.get(mapKey);
					}
				}));
	}

	@Override
	public void clear() {
		// Null checks matter because super's constructor may call clear before these fields are
		// set.
		if (mPointMap != null) {
			mPointMap.clear();
		}
		if (mMarkerMap != null) {
			mMarkerMap.clear();
		}
		// Subclass maps are emptied before the base layer removes markers and drawers.
		super.clear();
	}

}
