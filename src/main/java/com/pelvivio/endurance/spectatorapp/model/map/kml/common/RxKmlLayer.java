/*
 * Turns a KML input stream into map content by wiring RxJava pipelines onto a parser and passing
 * the parsed styles, lines, points and bounds to abstract drawing hooks that subclasses implement.
 * The constructor creates the observers and subscribes them to the style and placemark streams,
 * but nothing is emitted until addLayerToMap calls parse. Styles are kept in maps keyed by id and
 * looked up by each placemark's style URL when grouped lines and points reach the main thread. The
 * full placemark list also yields path segments and a bounds list that feed showMapBounds, and
 * clear unsubscribes everything, clears stored state and drops the parser.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlLineString;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPlacemark;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlLineStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.PlacemarkParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.RxKmLParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.StyleParser;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.ZoomTransform;
import com.squareup.picasso.Picasso;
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

/**
 * Subclasses supply the rendering through the six abstract hooks; this class only parses, groups
 * and dispatches.
 */
public abstract class RxKmlLayer {
  private static final String TAG = RxKmlLayer.class.getSimpleName();

  /**
   * Holds every subscription made in the constructor so clear can cancel them together.
   */
  private final CompositeSubscription mSubscription = new CompositeSubscription();

  private RxKmLParser mKmlParser;
  private Map<String, KmlLineStyle> mLineStyleMap;
  private Map<String, KmlIconStyle> mIconStyleMap;
  /**
   * These observers must exist before initTagParser subscribes them, which is why the constructor
   * calls initObservers first.
   */
  private Observer<Map<String, KmlIconStyle>> mIconStyleObserver;
  private Observer<Map<String, KmlLineStyle>> mLineStyleObserver;
  private Observer<Map<String, Collection<KmlLineString>>> mPolylineObserver;
  private Observer<List<KmlPlacemark>> mPlacemarkObserver;
  private Observer<Map<String, Collection<KmlPoint>>> mMarkerObserver;
  /**
   * Used both as the decode size for base64 icons and as both dimensions of the ZoomTransform for
   * loaded icons.
   */
  private float mIconSize;

  /**
   * Only lines with at least two coordinates; null rather than empty when there are none.
   */
  private List<List<Location>> mPathSegments;
  private List<Location> mBounds;
  /**
   * Picasso keeps targets only weakly, so these strong references keep each icon callback alive
   * until its bitmap arrives.
   */
  private List<Target> mTargetList;

  /**
   * Falls back to the application context to open the raw resource.
   */
  public RxKmlLayer(int kmlResourceId) {
    this(kmlResourceId, EventApp.getApplication());
  }

  public RxKmlLayer(int kmlResourceId, Context context) {
    this(context.getResources().openRawResource(kmlResourceId));
  }

  /**
   * Order matters: observers are built, then subscribed; parsing itself waits for addLayerToMap.
   */
  public RxKmlLayer(InputStream input) {
    this.mKmlParser = new RxKmLParser(input);
    this.mIconSize = ResourceUtils.getDimension(R.dimen.course_map_hotspot_marker_size);
    this.mTargetList = new ArrayList<>();
    initObservers();
    initTagParser();
  }

  private void initTagParser() {
    initStyleParser();
    initPlacemarkParser();
  }

  private void initStyleParser() {
    final Observable<KmlStyle> source = mKmlParser.parseTagBy(new StyleParser());
    // toMap emits a single map when the source completes; a repeated style id keeps the last style
    // seen.
    final Observable<Map<String, KmlLineStyle>> lineStyleSource = styleMap(filterChildSource(source, KmlLineStyle.class));
    final Observable<Map<String, KmlIconStyle>> iconStyleSource = styleMap(filterChildSource(source, KmlIconStyle.class));

    // Style observers get no observeOn, so they store their maps on whatever thread the parser
    // emits on.
    mSubscription.add(lineStyleSource.subscribe(mLineStyleObserver));
    mSubscription.add(iconStyleSource.subscribe(mIconStyleObserver));
  }

  private void initPlacemarkParser() {
    final Observable<KmlPlacemark> source = mKmlParser.parseTagBy(new PlacemarkParser());
    // Placemarks are grouped by style URL, so each style is resolved once per group rather than
    // once per placemark.
    final Observable<Map<String, Collection<KmlLineString>>> polylineSource = placemarkMap(buildLineSource(source));
    final Observable<Map<String, Collection<KmlPoint>>> markerSource = placemarkMap(buildPointSource(source));

    // toList collects every placemark into one list at completion, and observeOn moves it and the
    // grouped maps onto the Android main thread before the drawing hooks run.
    mSubscription.add(source.toList().observeOn(AndroidSchedulers.mainThread()).subscribe(mPlacemarkObserver));
    mSubscription.add(polylineSource.observeOn(AndroidSchedulers.mainThread()).subscribe(mPolylineObserver));
    mSubscription.add(markerSource.observeOn(AndroidSchedulers.mainThread()).subscribe(mMarkerObserver));
  }

  /**
   * Protected so a subclass can narrow or reshape which lines get drawn.
   */
  protected Observable<KmlLineString> buildLineSource(Observable<KmlPlacemark> source) {
    return filterChildSource(source, KmlLineString.class);
  }

  protected Observable<KmlPoint> buildPointSource(Observable<KmlPlacemark> source) {
    return filterChildSource(source, KmlPoint.class);
  }

  private void initObservers() {
    mLineStyleObserver = new Observer<Map<String, KmlLineStyle>>() {
      @Override
      public void onCompleted() {
        Log.d(TAG, "parse line style complete");
      }

      @Override
      public void onError(Throwable e) {
        Log.d(TAG, "parse line style error", e);
      }

      @Override
      public void onNext(Map<String, KmlLineStyle> styleMap) {
        mLineStyleMap = styleMap;
      }
    };
    mIconStyleObserver = new Observer<Map<String, KmlIconStyle>>() {
      @Override
      public void onCompleted() {
        Log.d(TAG, "parse icon style complete");
      }

      @Override
      public void onError(Throwable e) {
        Log.d(TAG, "parse icon style error", e);
      }

      @Override
      public void onNext(Map<String, KmlIconStyle> styleMap) {
        mIconStyleMap = styleMap;
      }
    };

    mPolylineObserver = new Observer<Map<String, Collection<KmlLineString>>>() {
      @Override
      public void onCompleted() {
        Log.d(TAG, "parse line string complete");
        // Called after the single map emission, so onLinesComplete follows every drawPolyline
        // call.
        onLinesComplete();
      }

      @Override
      public void onError(Throwable e) {
        Log.d(TAG, "parse line string error", e);
      }

      @Override
      public void onNext(Map<String, Collection<KmlLineString>> lineStringMap) {
        for (String styleId : lineStringMap.keySet()) {
          // The style can be null when the URL is empty or matches no id; drawPolyline still
          // receives that null.
          KmlLineStyle style = getLineStyleByUrl(styleId);
          Collection<KmlLineString> lines = lineStringMap.get(styleId);
          if(lines == null || lines.isEmpty()) {
            continue;
          }
          for (KmlLineString line : lines) {
            drawPolyline(line, style);
          }
        }
      }
    };

    mMarkerObserver = new Observer<Map<String, Collection<KmlPoint>>>() {
      @Override
      public void onCompleted() {
        Log.d(TAG, "parse point complete");
        onMarkersComplete();
      }

      @Override
      public void onError(Throwable e) {
        Log.d(TAG, "parse point error", e);
      }

      @Override
      public void onNext(Map<String, Collection<KmlPoint>> pointMap) {
        for (String styleId : pointMap.keySet()) {
          // A null style here makes drawMarkers return without drawing that group.
          KmlIconStyle style = getIconStyleByUrl(styleId);
          Collection<KmlPoint> points = pointMap.get(styleId);
          if(points == null || points.isEmpty()) {
            continue;
          }
          drawMarkers(style, points);
        }
      }

    };

    mPlacemarkObserver = new Observer<List<KmlPlacemark>>() {
      @Override
      public void onCompleted() {
        Log.d(TAG, "parse placemark complete");
      }

      @Override
      public void onError(Throwable e) {
        Log.d(TAG, "parse placemark error", e);
      }

      @Override
      public void onNext(List<KmlPlacemark> placemarks) {
        // Resolves to the List overload, which checks the type string before casting.
        mPathSegments = buildPath(placemarks);
        mBounds = buildLocations(placemarks);
        showMapBounds();
      }

    };
  }

  public List<List<Location>> getPathSegments() {
    return mPathSegments;
  }

  /**
   * True only after the placemark list has been delivered and held at least one usable line.
   */
  public boolean hasPathSegments() {
    return mPathSegments != null && mPathSegments.size() > 0;
  }

  /**
   * Same segment rule as the list version, but takes lines that are already typed.
   */
  private List<List<Location>> buildPath(Collection<KmlLineString> lines) {
    List<List<Location>> segments = new ArrayList<>();
    for (KmlLineString line : lines) {
      List<Location> points = line.getCoordinates();
      if (points != null && points.size() > 1) {
        segments.add(points);
      }
    }
    // Returns null instead of an empty list, so hasPathSegments reads false.
    return segments.size() == 0 ? null : segments;
  }

  private List<List<Location>> buildPath(List<KmlPlacemark> placemarks) {
    List<List<Location>> segments = new ArrayList<>();
    for (KmlPlacemark placemark : placemarks) {
      if (KmlLineString.TYPE.equals(placemark.getType())) {
        KmlLineString line = (KmlLineString) placemark;
        List<Location> points = line.getCoordinates();
        if (points != null && points.size() > 1) {
          segments.add(points);
        }
      }
    }

    return segments.size() == 0 ? null : segments;
  }

  /**
   * Flattens every coordinate, e.g. one line of 3 points plus one point gives 4 locations for the
   * bounds.
   */
  private List<Location> buildLocations(List<KmlPlacemark> placemarks) {
    List<Location> locations = new ArrayList<>();
    for (KmlPlacemark placemark : placemarks) {
      if (placemark instanceof KmlLineString) {
        List<Location> points = ((KmlLineString) placemark).getCoordinates();
        if (points != null && !points.isEmpty()) {
          for (Location location : points) {
            locations.add(location);
          }
        }
      } else if (placemark instanceof KmlPoint) {
        locations.add(((KmlPoint) placemark).getCoordinate());
      }
    }
    return locations;
  }

  /**
   * Skips the hook entirely when no coordinates were collected.
   */
  protected void showMapBounds() {
    if (mBounds != null && !mBounds.isEmpty()) {
      showMapBounds(mBounds);
    }
  }

  private void drawMarkers(final KmlIconStyle iconStyle, final Collection<KmlPoint> points) {
    if(iconStyle == null) {
      return;
    }
    String url = iconStyle.getIcon();

    // Base64 icons are decoded at once and drawn with their bitmap; any other icon is loaded
    // asynchronously.
    if(ImageUtils.isBase64Image(url)) {
      Bitmap bitmap = ImageUtils.convertBase64Image(url, mIconSize);
      drawMarkers(iconStyle, points, bitmap);
    }else {
      // Markers are drawn first with a null bitmap so they appear before loading finishes;
      // renderMarkers later passes the bitmap for the same points.
      drawMarkers(iconStyle, points, null);
      Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
          renderMarkers(points, bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
      };
      if(mTargetList != null) {
        mTargetList.add(target);
      }
      // The icon is scaled to mIconSize in both dimensions before onBitmapLoaded receives it.
      FileManager.loadUrl(url).transform(new ZoomTransform(mIconSize, mIconSize)).into(target);
    }
  }

  private void renderMarkers(Collection<KmlPoint> points, Bitmap bitmap) {
    for (KmlPoint point : points) {
      renderMarker(point, bitmap);
    }
  }

  private void drawMarkers(KmlIconStyle iconStyle, Collection<KmlPoint> points, Bitmap bitmap) {
    for (KmlPoint point : points) {
      drawMarker(point, iconStyle, bitmap);
    }
  }

  /**
   * Example: "#start" becomes "start" and is looked up in the map stored by mIconStyleObserver.
   */
  private KmlIconStyle getIconStyleByUrl(String styleUrl) {
    if(TextUtils.isEmpty(styleUrl)) {
      return null;
    }
    styleUrl = buildStyleId(styleUrl);
    return mIconStyleMap.get(styleUrl);
  }

  private KmlLineStyle getLineStyleByUrl(String styleUrl) {
    if(TextUtils.isEmpty(styleUrl)) {
      return null;
    }
    styleUrl = buildStyleId(styleUrl);
    return mLineStyleMap.get(styleUrl);
  }

  private String buildStyleId(String styleUrl) {
    // Strips a single leading '#', as KML style URLs refer to local style ids that way.
    return styleUrl.startsWith("#") ? styleUrl.substring(1) : styleUrl;
  }

  /**
   * toMultimap keeps every placemark under its style URL key and emits the whole map once, at
   * completion.
   */
  private <T extends KmlPlacemark> Observable<Map<String, Collection<T>>> placemarkMap(Observable<T> source) {
    return source.toMultimap(new Func1<T, String>() {
      @Override
      public String call(T p) {
        return p.getStyleUrl();
      }
    });
  }

  private <T extends KmlStyle> Observable<Map<String, T>> styleMap(Observable<T> source) {
    return source.toMap(new Func1<T, String>() {
      @Override
      public String call(T s) {
        return s.getId();
      }
    });
  }

  /**
   * The cast cannot fail, because the filter lets through only instances of childClass.
   */
  private <T, U extends T> Observable<U> filterChildSource(Observable<T> source,
                                                           final Class<U> childClass) {
    return source.filter(new Func1<T, Boolean>() {
      @Override
      public Boolean call(T o) {
        return childClass.isInstance(o);
      }
    }).cast(childClass);
  }

  /**
   * Starts parsing, which drives every stream subscribed in the constructor.
   */
  public void addLayerToMap() {
    mKmlParser.parse();
  }

  public void removeLayerFromMap() {
    removeMarkers();
    removeLines();
  }

  /**
   * Unsubscribing first stops any further draw callbacks before stored state is cleared; with the
   * parser nulled, addLayerToMap must not be called after this.
   */
  public void clear() {
    if(mSubscription != null) {
      mSubscription.clear();
    }
    removeLayerFromMap();
    mKmlParser = null;
  }

  abstract protected void drawMarker(KmlPoint marker, KmlIconStyle iconStyle, Bitmap iconBitmap);

  abstract protected void renderMarker(KmlPoint marker, Bitmap iconBitmap);

  abstract protected void showMapBounds(List<Location> locations);

  abstract protected void drawPolyline(KmlLineString line, KmlLineStyle lineStyle);

  abstract protected void onLinesComplete();

  abstract protected void onMarkersComplete();

  /**
   * The base version only clears stored line styles; subclasses override it to remove what they
   * drew.
   */
  protected void removeLines() {
    if(mLineStyleMap != null && !mLineStyleMap.isEmpty()) {
      mLineStyleMap.clear();
    }
  }

  /**
   * Clearing the target list drops the strong references that kept pending icon loads alive.
   */
  protected void removeMarkers() {
    if(mIconStyleMap != null && !mIconStyleMap.isEmpty()) {
      mIconStyleMap.clear();
    }
    if(mTargetList != null) {
      mTargetList.clear();
    }
  }
}
