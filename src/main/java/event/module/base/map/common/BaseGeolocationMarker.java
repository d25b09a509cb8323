/*
 * Wraps one map marker object and an optional accuracy circle, keeping both at the same position
 * and visibility. Map-specific drawing is left to the abstract setters, which are called only for
 * parts that are not null. update copies location, visibility and icon from an options object. A
 * remote icon is loaded asynchronously and replaces the bitmap only when it arrives.
 */
package event.module.base.map.common;

import android.graphics.Bitmap;
import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseGeolocationMarker<T, U> {

  private T mMarker;
  private U mCircle;
  /**
   * Holds the last location set, which TrackRenderer reads to move the camera.
   */
  private LocationEntity mLocation;

  public BaseGeolocationMarker(T marker) {
    super();
    mMarker = marker;
  }

  public BaseGeolocationMarker(T marker, U circle) {
    this(marker);
    mCircle = circle;
  }

  public BaseGeolocationMarker(T marker, U circle, Location location) {
    this(marker, circle);
    setLocation(location);
  }

  /**
   * A null Location is ignored and the previous location is kept, unlike the LocationEntity
   * overload.
   */
  public void setLocation(Location location) {
    if (location == null) {
      return;
    }
    setLocation(new LocationEntity(location));
  }

  public void setLocation(LocationEntity locationEntity) {
    // The entity is stored before the null check, so a null entity clears the location but leaves
    // the marker where it was drawn.
    mLocation = locationEntity;
    if (locationEntity == null) {
      return;
    }
    setPosition(locationEntity);
    setAccuracy(locationEntity.getAccuracy());
  }

  public LocationEntity getLocation() {
    return mLocation;
  }

  private void setPosition(LocationEntity location) {
    if (mMarker != null) {
      setMarkerPosition(mMarker, location);
    }
    if (mCircle != null) {
      setCirclePosition(mCircle, location);
    }
  }

  private void setAccuracy(double accuracy) {
    if (mCircle != null) {
      // Negative accuracy is clamped to a zero radius, and a circle without positive accuracy is
      // hidden. For example, -5 gives radius 0 and a hidden circle, while 12.5 gives radius 12.5
      // and a shown one.
      setCircleRadius(mCircle, Math.max(accuracy, 0));
      setCircleVisible(mCircle, (accuracy > 0));
    }
  }

  protected abstract void setMarkerPosition(T marker, LocationEntity location);

  protected abstract void setMarkerIcon(T marker, Bitmap icon);

  protected abstract void setCirclePosition(U circle, LocationEntity location);

  protected abstract void setCircleRadius(U circle, double accuracy);

  protected abstract void setCircleVisible(U circle, boolean visible);

  protected abstract void removeMarker(T marker);

  protected abstract void removeCircle(U circle);

  public void setIcon(Bitmap icon) {
    if (mMarker != null) {
      setMarkerIcon(mMarker, icon);
    }
  }

  public T getMarker() {
    return mMarker;
  }

  public U getCircle() {
    return mCircle;
  }

  public void remove() {
    if (mMarker != null) {
      removeMarker(mMarker);
    }
    if (mCircle != null) {
      removeCircle(mCircle);
    }
  }

  protected abstract void setMarkerVisible(T marker, boolean visible);

  public void setVisible(boolean visible) {
    if (mMarker != null) {
      setMarkerVisible(mMarker, visible);
    }
    if (mCircle != null) {
      setCircleVisible(mCircle, visible);
    }

  }

  public void update(BaseGeolocationMarkerOptions<?, ?> markerOptions) {
    setLocation(markerOptions.getLocation());
    // This runs after setLocation, so the visibility flag overrides the circle visibility that the
    // accuracy chose.
    setVisible(markerOptions.isIsVisible());
    // With a remote icon the local bitmap is not applied at all, and the current icon stays until
    // the download delivers one.
    if (markerOptions.hasRemoteIcon()) {
      setRemoteIcon(markerOptions.getRemoteIcon());
      return;
    }
    setIcon(markerOptions.getIcon());

  }

  public void setRemoteIcon(Observable<Bitmap> remoteIcon) {
    // Errors go to the empty handler, so a failed load leaves the current icon in place.
    remoteIcon.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
      @Override
      public void call(Bitmap bitmap) {
        setIcon(bitmap);
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        // The old icon stays.
      }
    });
  }

}
