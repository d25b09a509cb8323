/*
 * Parses a KML stream into icon styles and points and returns the points through Callback, grouped
 * by style URL. The constructor builds two RxJava pipelines on one RxKmLParser. In one, style tags
 * are filtered to icon styles and collected into a map by id. In the other, placemark tags are
 * filtered to points and collected into a multimap by style URL, then observed on the Android main
 * thread. For each group the matching icon style is looked up and onKmlPoints is called, then
 * onPointsReady follows completion. parse starts the parser.
 */
package com.pelvivio.endurance.spectatorapp.features.provider;

import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPlacemark;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.PlacemarkParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.RxKmLParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.StyleParser;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.squareup.picasso.Target;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

class RxKml {
    private static final String TAG = RxKml.class.getSimpleName();
    private RxKmLParser mKmlParser;
    /**
     * Set by the style pipeline's onNext and read when point groups are delivered.
     */
    private Map<String, KmlIconStyle> mIconStyleMap;
    private final Callback mCallback;

    /**
     * Holds the subscriptions of both pipelines.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    private Observer<Map<String, KmlIconStyle>> mIconStyleObserver;
    private Observer<Map<String, Collection<KmlPoint>>> mMarkerObserver;
    private List<Target> mTargetList;
    private float mIconSize;

    RxKml(InputStream kmlStream, Callback callback) {
        mKmlParser = new RxKmLParser(kmlStream);
        mCallback = callback;

        mIconSize = ResourceUtils.getDimension(R.dimen.course_map_hotspot_marker_size);

        mTargetList = new ArrayList<>();

        initObservers();
        initTagParser();
    }

    /**
     * onKmlPoints is called once per non-empty style group, followed by one onPointsReady when the
     * point pipeline completes.
     */
    interface Callback {
        void onKmlPoints(KmlIconStyle iconStyle, Collection<KmlPoint> kmlPoints);
        void onPointsReady();
    }

    private void initObservers() {
        mIconStyleObserver = new Observer<Map<String, KmlIconStyle>>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "Dorian parse icon style complete");
            }

            @Override
            public void onError(Throwable throwable) {
                // A style error is only logged, so mIconStyleMap keeps whatever it held.
                Log.d(TAG, "Dorian parse icon style error", throwable);
            }

            @Override
            public void onNext(Map<String, KmlIconStyle> stringKmlIconStyleMap) {
                mIconStyleMap = stringKmlIconStyleMap;
            }
        };

        // toMultimap emits a single map only after all placemarks are parsed, so every onKmlPoints
        // call comes together just before onCompleted. A point error is only logged, so
        // onPointsReady is not called after a failed parse.
        mMarkerObserver = new Observer<Map<String, Collection<KmlPoint>>>() {
            @Override
            public void onCompleted() {
                mCallback.onPointsReady();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d(TAG, "Dorian parse point error", throwable);
            }

            @Override
            public void onNext(Map<String, Collection<KmlPoint>> stringCollectionMap) {

                for (String styleUrl : stringCollectionMap.keySet()) {
                    KmlIconStyle iconStyle = getIconStyleByUrl(styleUrl);
                    Collection<KmlPoint> value = stringCollectionMap.get(styleUrl);
                    if (value != null && !value.isEmpty()) {
                        mCallback.onKmlPoints(iconStyle, value);
                    }
                }
            }
        };
    }

    private void initTagParser() {
        initStyleParser();
        initPlacemarkParser();
    }

    private void initStyleParser() {
        Observable<KmlStyle> styleSource = mKmlParser.parseTagBy(new StyleParser());
        Observable<KmlIconStyle> iconStyleSource = filterChildSource(styleSource, KmlIconStyle.class);
        Observable<Map<String, KmlIconStyle>> styleMap = styleMap(iconStyleSource);
        mSubscription.add(styleMap.subscribe(mIconStyleObserver));
    }

    private void initPlacemarkParser() {
        Observable<KmlPlacemark> placemarkSource = mKmlParser.parseTagBy(new PlacemarkParser());
        Observable<KmlPoint> kmlMarkerSource = buildPointSource(placemarkSource);
        Observable<Map<String, Collection<KmlPoint>>> kmlPointMap = placemarkMap(kmlMarkerSource);
        mSubscription.add(kmlPointMap.observeOn(AndroidSchedulers.mainThread()).subscribe(mMarkerObserver));
    }

    /**
     * A null or empty URL yields a null style; otherwise "#finish" is looked up under "finish".
     */
    private KmlIconStyle getIconStyleByUrl(String styleUrl) {
        if (TextUtils.isEmpty(styleUrl)) {
            return null;
        } else {
            styleUrl = buildStyleId(styleUrl);
            return mIconStyleMap.get(styleUrl);
        }
    }

    private String buildStyleId(String styleUrl) {
        if (styleUrl.startsWith("#")) {
            return styleUrl.substring(1);
        } else {
            return styleUrl;
        }
    }

    protected Observable<KmlPoint> buildPointSource(Observable<KmlPlacemark> placemarkSource) {
        return filterChildSource(placemarkSource, KmlPoint.class);
    }

    /**
     * Points that share a style URL end up in one collection under that URL.
     */
    private <T extends KmlPlacemark> Observable<Map<String, Collection<T>>> placemarkMap(Observable<T> source) {
        return source.toMultimap(new Func1<T, String>() {
            @Override
            public String call(T kmlPlacemark) {
                return kmlPlacemark.getStyleUrl();
            }
        });
    }

    /**
     * Keyed by style id; with duplicate ids the later style replaces the earlier, as toMap puts
     * each entry in turn.
     */
    private <T extends KmlStyle> Observable<Map<String, T>> styleMap(Observable<T> source) {
        return source.toMap(new Func1<T, String>() {
            @Override
            public String call(T kmlStyle) {
                return kmlStyle.getId();
            }
        });
    }

    /**
     * Keeps only elements that are instances of childType and casts them, so placemarks that are
     * not KmlPoint are dropped.
     */
    private <T, U extends T> Observable<U> filterChildSource(Observable<T> source, final Class<U> childType) {
        return source
                .filter(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T t) {
                        return childType.isInstance(t);
                    }
                })
                .cast(childType);
    }

    /**
     * Drives the single parser whose output feeds both pipelines.
     */
    void parse() {
        mKmlParser.parse();
    }
}
