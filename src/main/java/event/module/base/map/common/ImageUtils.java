/*
 * Crops a bitmap to a centred square and draws it as a circle with a coloured border, adding a
 * translucent overlay for disabled icons. The public entry point scales the border to the icon
 * size and picks theme or disabled colours, then the private builder does the drawing.
 * createMaskPaint can also be used on its own.
 */
package event.module.base.map.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import pelvirel.theme.ThemeManager;

import event.module.base.map.R;

public class ImageUtils {

  /**
   * Alpha out of 255 given to the overlay colour, so the image stays partly visible beneath it.
   */
  private static final int MASK_ALPHA = 160;

  public static Bitmap buildCircleImage(Context context, Bitmap icon, boolean isDisabled) {
    final Resources resources = context.getResources();
    final float imageSize = Math.min(icon.getWidth(), icon.getHeight()) / 2f;
    final float imageRadius = 60f;
    // The border scales with the icon against a reference radius of 60. A 120 by 80 icon gives a
    // half-size of 40 and a factor of 0.667, which at density 2 becomes 0.667 * 2 + 0.5 = 1.83 px.
    final float sizeFactor = imageSize / imageRadius;

    float padding = DensityUtils.dip2px(context, sizeFactor);

    int border;
    int mask;
    if (isDisabled) {
      border = resources.getColor(R.color.disabled_mask_color);
      // Disabled icons use the same colour for both the border and the overlay.
      mask = border;
    } else {
      border = ThemeManager.getThemeColor();
      // White never triggers the overlay in the builder, and enabled icons also pass false for
      // masking.
      mask = Color.WHITE;
    }

    return buildCircleImage(icon, padding, border, mask, isDisabled);
  }

  /**
   * Creates and returns a circle image
   *
   * @param image        : the image to be used
   * @param borderWidth  : the width of the border
   * @param borderColor  : the color of the border
   * @param maskColor    : the color of the mask
   * @param shouldAddMask: whether or not to mask the image
   * @return the resulting bitmap
   */
  private static Bitmap buildCircleImage(Bitmap image, float borderWidth, int borderColor, int maskColor, boolean shouldAddMask) {

    if (image == null) {
      return image;
    }

    // The crop is centred on the longer side: for a 120 by 80 image the square is 80, taken from x
    // 20, y 0.
    final int imageResolution = Math.min(image.getWidth(), image.getHeight());

    final Bitmap resizedImage = Bitmap.createBitmap(image,
        (image.getWidth() - imageResolution) / 2,
        (image.getHeight() - imageResolution) / 2,
        imageResolution,
        imageResolution);

    // Bitmap.createBitmap can return the input itself, so the input is recycled here only when a
    // copy was made. Either way the caller's bitmap has been recycled by the end and must not be
    // reused.
    if (resizedImage != image) {
      image.recycle();
    }

    final Bitmap finalBitmap = Bitmap.createBitmap(imageResolution, imageResolution, resizedImage.getConfig());

    final Canvas canvas = new Canvas(finalBitmap);
    final float imageCenter = imageResolution / 2f;
    // The stroke is centred on this radius, so it spans half a border width on each side and stays
    // inside the square.
    final float radius = imageCenter - borderWidth;

    // The shader paints the cropped image, which has the same size and origin as the canvas, so
    // the circle shows the image unscaled.
    canvas.drawCircle(imageCenter, imageCenter, radius, createBackgroundPaint(resizedImage));
    canvas.drawCircle(imageCenter, imageCenter, radius, createBorderPaint(borderColor, borderWidth));
    if (shouldAddMask && maskColor != Color.WHITE) {
      // The overlay uses the full half-size, so it also covers the border.
      canvas.drawCircle(imageCenter, imageCenter, imageCenter, createMaskPaint(maskColor));
    }

    resizedImage.recycle();

    return finalBitmap;
  }

  private static Paint createBackgroundPaint(Bitmap image) {
    final Paint backgroundPaint = new Paint();
    backgroundPaint.setShader(new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    backgroundPaint.setAntiAlias(true);

    return backgroundPaint;
  }

  private static Paint createBorderPaint(int color, float borderWidth) {
    final Paint borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setFilterBitmap(true);
    borderPaint.setDither(true);

    borderPaint.setColor(color);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(borderWidth);

    return borderPaint;
  }

  public static Paint createMaskPaint(int color) {
    // Keeps the colour's RGB and replaces only its alpha.
    final int maskColor = Color.argb(MASK_ALPHA, Color.red(color), Color.green(color), Color.blue(color));
    final Paint borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setFilterBitmap(true);
    borderPaint.setDither(true);
    borderPaint.setColor(maskColor);
    borderPaint.setStyle(Paint.Style.FILL);

    return borderPaint;
  }

}
