/*
 * Builds the marker and accuracy-circle option objects for one tracked location, plus the data a
 * BaseGeolocationMarker needs to apply them. The constructor asks the subclass to create both
 * option objects. The fluent setters then write position, accuracy, anchor, icon, title, snippet
 * and visibility into them through abstract hooks, keeping copies of location, icon and visibility
 * for update. A remote icon is kept as a URL and is turned on request into an Observable that
 * downloads it with Picasso and crops it to a circle, using the disabled style once the location
 * is older than ONLINE_INTERVAL seconds.
 */
package event.module.base.map.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import event.module.base.map.MapApplication;
import event.module.base.map.R;

import org.joda.time.DateTime;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseGeolocationMarkerOptions<T, U> {

  /**
   * Number of seconds a location fix stays current; icons for older fixes get the disabled circle
   * style.
   */
  public static final int ONLINE_INTERVAL = 30;
  public static final String HTTP = "http";
  public static final String HTTPS = "https";
  private static final String ACCURACY_CIRCLE_COLOR = "#2540b0dc";

  private static final float DEFAULT_Z_INDEX = 1f;
  private static final float DEFAULT_ANCHOR_X = 0.5f;
  private static final float DEFAULT_ANCHOR_Y = 0.5f;
  private static final float DEFAULT_STROKE_WIDTH = 2f;

  /**
   * Stays true until visible(false) is called, and is read by BaseGeolocationMarker.update.
   */
  private boolean mIsVisible = true;
  private T mMarkerOptions;
  private U mCircleOptions;
  private Bitmap mIcon;
  private String mRemoteIcon;
  /**
   * Set by remoteIcon and never cleared, so once a URL has been given, update always takes the
   * remote path.
   */
  private boolean mHasRemoteIcon;
  private Location mLocation;

  public BaseGeolocationMarkerOptions() {
    // These abstract calls run during construction, before any subclass field initializers, so
    // overrides must not rely on the subclass's own fields.
    mMarkerOptions = createMarkerOptions(DEFAULT_ANCHOR_X, DEFAULT_ANCHOR_Y);
    // A stroke colour of 0 is fully transparent, so only the fill of the accuracy circle shows.
    mCircleOptions = createCircleOptions(0, DEFAULT_STROKE_WIDTH, Color.parseColor(ACCURACY_CIRCLE_COLOR), DEFAULT_Z_INDEX);
  }

  public BaseGeolocationMarkerOptions(Location location) {
    this();
    // Only this constructor calls setupMapUtils, and it does so before the location is written.
    setupMapUtils();
    location(location);
  }

  protected abstract void setupMapUtils();

  public Location getLocation() {
    return mLocation;
  }

  public BaseGeolocationMarkerOptions location(Location location) {
    mLocation = location;
    // A null location is stored, but it leaves the previous position and radius in the option
    // objects.
    if (location == null) {
      return this;
    }

    setPosition(location);
    setAccuracy(location.getAccuracy());

    return this;
  }

  protected abstract T createMarkerOptions(float anchorX, float anchorY);

  protected abstract U createCircleOptions(int color, float widthPx, int fillColor, float zIndex);

  private void setPosition(Location location) {
    setMarkerPosition(mMarkerOptions, location);
    setCirclePosition(mCircleOptions, location);
  }

  protected abstract void setMarkerPosition(T options, Location location);

  protected abstract void setCirclePosition(U options, Location location);

  private void setAccuracy(double accuracy) {
    setCircleRadius(mCircleOptions, Math.max(accuracy, 0));
    setCircleVisible(mCircleOptions, (accuracy > 0));
  }

  protected abstract void setCircleRadius(U options, double radius);

  protected abstract void setCircleVisible(U options, boolean visible);

  public BaseGeolocationMarkerOptions anchor(float anchorU, float anchorV) {
    setMarkerAnchor(mMarkerOptions, anchorU, anchorV);

    return this;
  }

  protected abstract void setMarkerAnchor(T options, float anchorU, float anchorV);

  public BaseGeolocationMarkerOptions icon(Bitmap bitmap) {
    mIcon = bitmap;
    // A null bitmap is remembered but not written, so the option object keeps any icon it already
    // had.
    if (bitmap != null) {
      setMarkerIcon(mMarkerOptions, bitmap);
    }
    return this;
  }

  public BaseGeolocationMarkerOptions remoteIcon(String url) {
    mRemoteIcon = url;
    mHasRemoteIcon = true;

    return this;
  }

  protected abstract void setMarkerIcon(T options, Bitmap icon);

  public BaseGeolocationMarkerOptions visible(boolean visible) {
    setMarkerVisible(mMarkerOptions, visible);
    setCircleVisible(mCircleOptions, visible);
    mIsVisible = visible;

    return this;
  }

  protected abstract void setMarkerVisible(T options, boolean visible);

  public boolean isIsVisible() {
    return mIsVisible;
  }

  public boolean hasRemoteIcon() {
    return mHasRemoteIcon;
  }

  public BaseGeolocationMarkerOptions title(String title) {
    setMarkerTitle(mMarkerOptions, title);

    return this;
  }

  protected abstract void setMarkerTitle(T options, String title);

  public BaseGeolocationMarkerOptions snippet(String snippet) {
    setMarkerSnippet(mMarkerOptions, snippet);

    return this;
  }

  protected abstract void setMarkerSnippet(T options, String snippet);

  public T getMarkerOptions() {
    return mMarkerOptions;
  }

  public U getCircleOptions() {
    return mCircleOptions;
  }

  public Bitmap getIcon() {
    return mIcon;
  }

  public Observable<Bitmap> getRemoteIcon() {
    // The URL and location are read now, and each subscription starts its own download.
    return Observable.create(new RemoteIconOnSubscribe(mRemoteIcon, mLocation));
  }

  private static class RemoteIconOnSubscribe implements Observable.OnSubscribe<Bitmap> {

    // Picasso only keeps a weak reference to a target, so pending targets are held here until a
    // callback arrives.
    private static final Set<Target> sPendingTargets = Collections.synchronizedSet(new HashSet<Target>());

    private String mUrl;
    private Location mLocation;

    public RemoteIconOnSubscribe(String url, Location location) {
      mUrl = url;
      mLocation = location;
    }

    @Override
    public void call(final Subscriber<? super Bitmap> subscriber) {
      final Context context = MapApplication.getApplication();
      // The icon is resized to a square of the marker dimension before the circle transform runs.
      final int size = context.getResources().getDimensionPixelSize(R.dimen.favorite_map_marker_size);
      Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
          sPendingTargets.remove(this);
          subscriber.onNext(bitmap);
          subscriber.onCompleted();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
          // A failed download completes without emitting, so subscribers see neither a bitmap nor
          // an error.
          sPendingTargets.remove(this);
          subscriber.onCompleted();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
          // do nothing
        }
      };

      // The target is added before loading so it is still held if Picasso calls back
      // synchronously. If it were added afterwards, that callback's removal would come first and
      // the target would never leave the set.
      sPendingTargets.add(mTarget);
      // isExpired is evaluated once per subscription, when the load starts.
      loadUrl(mUrl).resize(size,size).transform(new CircleTransform(context, isExpired())).into(mTarget);
    }

    protected boolean isExpired() {
      // Without a location, or with a zero time, the icon is treated as current.
      if (mLocation == null) {
        return false;
      }

      final long time = mLocation.getTime();
      if (time == 0) {
        return false;
      }

      // For example, a fix taken 31 seconds ago is expired, while one taken 20 seconds ago is not.
      return new DateTime(time).plusSeconds(ONLINE_INTERVAL).isBeforeNow();
    }

  }

  /**
   * Expects a non-null URL. replaceFirst treats its first argument as a regular expression, and
   * for the plain text https that matches the prefix checked first.
   */
  public static RequestCreator loadUrl(String urlPath) {
    // Below API 21, https URLs are loaded over http instead.
    if (urlPath.startsWith(HTTPS) && Build.VERSION.SDK_INT < 21) {
        urlPath = urlPath.replaceFirst(HTTPS, HTTP);
    }

    return Picasso.get().load(urlPath);
  }

}
