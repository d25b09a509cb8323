/*
 * Picasso transformation that turns a loaded bitmap into a bordered circle through ImageUtils, in
 * either an enabled or a disabled style.
 */
package event.module.base.map.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

public class CircleTransform implements Transformation {

  /**
   * The context is held weakly; once it is gone, transform returns the source bitmap unchanged.
   */
  private WeakReference<Context> mContext;

  private boolean mIsDisabled;

  public CircleTransform(Context context) {
    mContext = new WeakReference<>(context);
  }

  public CircleTransform(Context context, boolean isDisabled) {
    this(context);
    mIsDisabled = isDisabled;
  }

  @Override
  public Bitmap transform(Bitmap source) {
    return buildCircleImage(source);
  }


  @Override
  public String key() {
    // The key differs for disabled images, so Picasso keeps cached disabled and enabled
    // results apart.
    return mIsDisabled ? "circle_disabled" : "circle";
  }

  private Bitmap buildCircleImage(Bitmap icon) {
    Context mContextGetter = mContext.get();
    if (mContextGetter == null) {
      return icon;
    }
    // ImageUtils recycles the source bitmap, so Picasso receives a new one.
    return ImageUtils.buildCircleImage(mContextGetter, icon, mIsDisabled);
  }

}
