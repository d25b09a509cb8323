/*
 * Draws a sticker with an icon centred near the top, a value below it and a title under that, each
 * in a horizontal band scaled from an 82-unit guideline. initParams computes LayoutConstants from
 * the canvas width and the icon bitmap, then builds the title and value paints from the
 * RunDataLayer's fonts. drawRunData, which drawThumbnail also calls, runs the drawMockRects hook
 * and then draws icon, value and title in that order. Paints, rects, layout and the draw methods
 * are protected so subclasses can add bands or change placement.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import shadow.activenetwork.font.FontProvider;

public class IconValueTitleSticker extends AbsRunDataSticker {
  static class LayoutConstants {
    float width;
    float iconTopY;
    float iconBottomY;
    float valueTopY;
    float valueBottomY;
    float valueHeight;
    float titleTopY;
    float titleBottomY;
    float titleHeight;
    float iconTargetWidth;
    float textPadding;
    float textWidth;

    /**
     * Turns guideline units into pixels. For width and height 164: textPadding = 10 and textWidth
     * = 144. Icon band 24 to 70, value band bottom 110 and height 38, title band bottom 136 and
     * height 22.
     */
    LayoutConstants(int width, int height, Bitmap bitmap) {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();

      this.width = width;
      textPadding = width * Guideline.TEXT_HORIZONTAL_PADDING / Guideline.WIDTH;
      textWidth = width - textPadding*2;

      iconTopY = Guideline.ICON_TOP_Y / Guideline.HEIGHT * height;
      iconBottomY = Guideline.ICON_BOTTOM_Y / Guideline.HEIGHT * height;

      // The icon is as wide as its band height times the bitmap's width/height ratio. A 46 px band
      // with a 100x50 bitmap gives 92 px.
      iconTargetWidth = Guideline.ICON_HEIGHT / Guideline.HEIGHT * height
          * bitmapWidth / bitmapHeight;

      valueTopY = Guideline.VALUE_TOP_Y / Guideline.HEIGHT * height;
      valueBottomY = Guideline.VALUE_BOTTOM_Y / Guideline.HEIGHT * height;
      valueHeight = Guideline.VALUE_HEIGHT / Guideline.HEIGHT * height;

      titleTopY = Guideline.TITLE_TOP_Y / Guideline.HEIGHT * height;
      titleBottomY = Guideline.TITLE_BOTTOM_Y / Guideline.HEIGHT * height;
      titleHeight = Guideline.TITLE_HEIGHT / Guideline.HEIGHT * height;
    }
  }

  protected interface Guideline {
    float WIDTH = 82;
    float HEIGHT = 82;
    float ICON_TOP_Y = 12;
    float ICON_BOTTOM_Y = 35;
    float ICON_HEIGHT = 23;
    float VALUE_TOP_Y = 36;
    float VALUE_BOTTOM_Y = 55;
    float VALUE_HEIGHT = 19;
    float TITLE_TOP_Y = 57;
    float TITLE_BOTTOM_Y = 68;
    float TITLE_HEIGHT = 11;
    float TEXT_HORIZONTAL_PADDING = 5;
  }

  static final boolean DEBUG = false;
  private Paint _mockIconPaint;
  private Paint _mockValuePaint;
  private Paint _mockTitlePaint;
  protected TextPaint _valuePaint;
  protected TextPaint _titlePaint;
  protected Rect _textValueRect;
  protected Rect _textTitleRect;


  protected LayoutConstants _layoutConstants;

  public IconValueTitleSticker(RunDataLayer layer, FontProvider fontProvider, Bitmap iconBitmap,
                                int canvasWidth, int canvasHeight, int targetWidth, int targetHeight) {
    super(layer, fontProvider, iconBitmap, canvasWidth, canvasHeight, targetWidth, targetHeight);
  }

  @Override
  protected void initParams() {
    // The canvas width is passed as both width and height, so every band scales with the width and
    // the canvas height is ignored.
    _layoutConstants = new LayoutConstants(_canvasWidth, _canvasWidth, _iconBitmap);
    initPaints();
  }

  protected void initPaints() {
    RunDataLayer layer = getLayer();

    _titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    _valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    _textValueRect = new Rect();
    _textTitleRect = new Rect();

    _titlePaint.setStyle(Paint.Style.FILL);
    _titlePaint.setTextSize(layer.getTitleFont().getSize());
    _titlePaint.setColor(layer.getTitleFont().getColor());
    _titlePaint.setTypeface(_fontProvider.getTypeface(layer.getTitleFont().getTypeface()));

    _valuePaint.setStyle(Paint.Style.FILL);
    _valuePaint.setTextSize(layer.getValueFont().getSize());
    _valuePaint.setColor(layer.getValueFont().getColor());
    _valuePaint.setTypeface(_fontProvider.getTypeface(layer.getValueFont().getTypeface(), true));
  }

  @Override
  protected void drawRunData(Canvas canvas) {
    drawMockRects(canvas);
    // Band edges are truncated to whole pixels for the icon's destination rect.
    drawIcon(canvas, _layoutConstants.iconTargetWidth, (int) _layoutConstants.iconTopY, (int) _layoutConstants.iconBottomY);
    drawValue(canvas, _layoutConstants.textWidth, _layoutConstants.valueHeight, _layoutConstants.valueBottomY);
    drawTitle(canvas, _layoutConstants.textWidth, _layoutConstants.titleHeight, _layoutConstants.titleBottomY);
  }

  @Override
  public void drawThumbnail(Canvas canvas) {
    drawRunData(canvas);
  }

  /**
   * Empty hook; a subclass can override it to outline the bands with the drawMock*Rect methods
   * below.
   */
  protected void drawMockRects(Canvas canvas) {
  }

  protected void drawMockIconRect(Canvas canvas) {
    // Outlines span from x 0 to two pixels short of the canvas's right edge.
    canvas.drawRect(0, _layoutConstants.iconTopY, canvas.getWidth() - 2, _layoutConstants.iconBottomY, _mockIconPaint);
  }

  protected void drawMockValueRect(Canvas canvas) {
    canvas.drawRect(0, _layoutConstants.valueTopY, canvas.getWidth() - 2, _layoutConstants.valueBottomY, _mockValuePaint);
  }

  protected void drawMockTitleRect(Canvas canvas) {
    canvas.drawRect(0, _layoutConstants.titleTopY, canvas.getWidth() - 2, _layoutConstants.titleBottomY, _mockTitlePaint);
  }

  protected void drawIcon(Canvas canvas, float iconTargetWidth, int iconTopY, int iconBottomY) {
    // The whole bitmap is scaled into a box centred horizontally and stretched between the band's
    // top and bottom. A 164 canvas with a 92 px icon gives x from 36 to 128.
    Rect src = new Rect(0, 0, _iconBitmap.getWidth(), _iconBitmap.getHeight());
    int targetX = (int) ((canvas.getWidth() - iconTargetWidth) / 2);
    int targetX2 = canvas.getWidth() - targetX;
    Rect dst = new Rect(targetX, iconTopY, targetX2, iconBottomY);
    canvas.drawBitmap(_iconBitmap, src, dst, _mockIconPaint);
  }

  protected void drawValue(Canvas canvas, float maxTextWidth, float maxTextHeight, float maxY) {
    // The value paint is refitted to the value band on every draw, using the base class's
    // _sizeAspect, before the text is measured.
    setFitFontTextSize(maxTextWidth, maxTextHeight, _valuePaint, getLayer().getValue(), _sizeAspect);
    _valuePaint.getTextBounds(getLayer().getValue(), 0, getLayer().getValue().length(), _textValueRect);
    float textWidth = _textValueRect.width();
    float textHeight = _textValueRect.height();
    // Centres the ink horizontally on the layout width; subtracting bounds.left converts the ink
    // position into drawText's origin.
    float textTopX = (_layoutConstants.width - textWidth)/2 - _textValueRect.left;
    // Centres the ink vertically in a band ending at maxY; subtracting bounds.bottom moves from
    // the ink bottom to the baseline.
    float textTopY = maxY - (maxTextHeight - textHeight)/2 - _textValueRect.bottom;
    canvas.drawText(getLayer().getValue(), textTopX, textTopY, _valuePaint);
  }

  protected void drawTitle(Canvas canvas, float maxTextWidth, float maxTextHeight, float maxY) {
    setFitFontTextSize(maxTextWidth, maxTextHeight, _titlePaint, getLayer().getTitle(), _sizeAspect);
    _titlePaint.getTextBounds(getLayer().getTitle(), 0, getLayer().getTitle().length(), _textTitleRect);
    float textWidth = _textTitleRect.width();
    float textHeight = _textTitleRect.height();
    // The title is centred by its measured width alone; its origin is not shifted by bounds.left
    // as the value's is.
    float textTopX = (_layoutConstants.width - textWidth)/2 ;
    float textTopY = maxY - (maxTextHeight - textHeight)/2 - _textTitleRect.bottom;
    canvas.drawText(getLayer().getTitle(), textTopX, textTopY, _titlePaint);
  }

  @Override
  public RunDataLayer getLayer() {
    return (RunDataLayer) _layer;
  }
}
