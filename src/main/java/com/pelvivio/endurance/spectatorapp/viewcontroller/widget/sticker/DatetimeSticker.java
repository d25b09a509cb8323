/*
 * Draws a date sticker: a filled background rectangle centred on the canvas, with the day on the
 * left and the month stacked above the year to its right. initParams builds the paints from the
 * DateLayer's fonts and colours, then computes LayoutConstants by scaling an 82x82 guideline grid
 * to the canvas size. drawRunData, which drawThumbnail also calls, paints both backgrounds and
 * then the text. On every draw each text paint is refitted to its slot and re-measured, so the
 * paints' text sizes change each time. initParams must run before any draw, because the paints,
 * rects and layout start out null.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import shadow.activenetwork.font.FontProvider;

public class DatetimeSticker extends AbsRunDataSticker {
  /**
   * Converts guideline units to pixels. For a 164x164 canvas: dateBgWidth = 164*48/82 = 96 and
   * dateBgHeight = 50. That gives leftBgX = 34, topBgY = 57, rightBgX = 130 and bottomBgY = 107,
   * so the background is centred.
   */
  static class LayoutConstants {
    float width;
    float height;
    float fontAspect;

    float dateBgWidth;
    float dateBgHeight;
    float yearWidth;
    float yearHeight;
    float monthWidth;
    float monthHeight;
    float dayWidth;
    float dayHeight;
    float paddingDayYear;
    float paddingMonthYear;

    float bgWidth;
    float leftBgX;
    float topBgY;
    float rightBgX;
    float bottomBgY;
    float rightDateBgX;

    LayoutConstants(int width, int height) {
      this.width = width;
      this.height = height;
      // Guideline.HEIGHT is a float, so this is float division even though height is an int; a 164
      // px canvas gives 2.0.
      this.fontAspect = height/Guideline.HEIGHT;

      dateBgWidth = width * Guideline.WIDTH_DATE_BG / Guideline.WIDTH;
      dateBgHeight = height * Guideline.HEIGHT_DATE_BG / Guideline.HEIGHT;
      yearWidth = width * Guideline.WIDTH_YEAR / Guideline.WIDTH;
      yearHeight = height * Guideline.HEIGHT_YEAR / Guideline.HEIGHT;
      monthWidth = width * Guideline.WIDTH_MONTH / Guideline.WIDTH;
      monthHeight = height * Guideline.HEIGHT_MONTH / Guideline.HEIGHT;
      dayWidth = width * Guideline.WIDTH_DAY / Guideline.WIDTH;
      dayHeight = height * Guideline.HEIGHT_DAY / Guideline.HEIGHT;
      paddingDayYear = width * Guideline.PADDING_DAY_YEAR / Guideline.WIDTH;
      paddingMonthYear = height * Guideline.PADDING_MONTH_YEAR / Guideline.HEIGHT;

      bgWidth = dateBgWidth;
      leftBgX = (width - bgWidth) / 2;
      topBgY = (height - dateBgHeight) / 2;
      rightBgX = width - leftBgX;
      bottomBgY = height - topBgY;

      // The date rectangle's right edge equals the background's right edge, so the date background
      // spans the whole bgWidth.
      rightDateBgX = rightBgX;
    }
  }

  /**
   * Sizes and gaps in an 82x82 design grid that LayoutConstants scales to the real canvas.
   */
  private interface Guideline {
    float WIDTH = 82;
    float HEIGHT = 82;
    float WIDTH_DATE_BG = 48;
    float HEIGHT_DATE_BG = 25;
    float WIDTH_YEAR = 15;
    float HEIGHT_YEAR = 4;
    float WIDTH_MONTH = 15;
    float HEIGHT_MONTH = 4;
    float WIDTH_DAY = 15;
    float HEIGHT_DAY = 12;
    float PADDING_DAY_YEAR = 2;
    float PADDING_MONTH_YEAR = 1;
  }

  private TextPaint _yearPaint;
  private TextPaint _monthPaint;
  private TextPaint _dayPaint;

  private Paint     _dateBgPaint;
  private Paint     _timeBgPaint;

  private RectF      _dateBgRect;
  private RectF      _timeBgRect;
  private Rect _dayTextRect;
  private Rect _monthTextRect;
  private Rect _yearTextRect;

  private LayoutConstants         _layoutConstants;

  public DatetimeSticker(DateLayer layer, FontProvider fontProvider, int width, int height) {
    super(layer, fontProvider, width, height);
  }

  @Override
  public void drawThumbnail(Canvas canvas) {
    drawRunData(canvas);
  }

  @Override
  protected void initParams() {
    initPaints();
    initRects();
  }

  protected void initPaints() {
    _dateBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    _timeBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    _yearPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    _monthPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    _dayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    DateLayer layer = getLayer();

    _dateBgPaint.setStyle(Paint.Style.FILL);
    _dateBgPaint.setColor(layer.getDateBgColor());

    _timeBgPaint.setStyle(Paint.Style.FILL);
    _timeBgPaint.setColor(layer.getTimeBgColor());

    _yearPaint.setStyle(Paint.Style.FILL);
    _yearPaint.setTextSize(layer.getYearFont().getSize());
    _yearPaint.setColor(layer.getYearFont().getColor());
    _yearPaint.setTypeface(_fontProvider.getTypeface(layer.getYearFont().getTypeface(), true));

    _monthPaint.setStyle(Paint.Style.FILL);
    _monthPaint.setTextSize(layer.getMonthFont().getSize());
    _monthPaint.setColor(layer.getMonthFont().getColor());
    _monthPaint.setTypeface(_fontProvider.getTypeface(layer.getMonthFont().getTypeface(), true));

    _dayPaint.setStyle(Paint.Style.FILL);
    _dayPaint.setTextSize(layer.getDayFont().getSize());
    _dayPaint.setColor(layer.getDayFont().getColor());
    _dayPaint.setTypeface(_fontProvider.getTypeface(layer.getDayFont().getTypeface(), true));
  }

  private void initRects() {
    // Uses the base class's _canvasWidth and _canvasHeight, so those must hold the real size
    // before initParams runs.
    _layoutConstants = new LayoutConstants(_canvasWidth, _canvasHeight);
    _dateBgRect = new RectF();
    _timeBgRect = new RectF();

    _dateBgRect.set(_layoutConstants.leftBgX,  _layoutConstants.topBgY, _layoutConstants.rightDateBgX,  _layoutConstants.bottomBgY);

    _yearTextRect = new Rect();
    _monthTextRect = new Rect();
    _dayTextRect = new Rect();
  }

  @Override
  protected void drawRunData(Canvas canvas) {
    canvas.drawRect(_dateBgRect, _dateBgPaint);
    canvas.drawRect(_timeBgRect, _timeBgPaint);
    drawDate(canvas);
  }

  private void drawDate(Canvas canvas) {
    // After setFitFontTextSize sets the year paint's size for the year slot (scaled by
    // fontAspect), getTextBounds measures the actual ink box. The day and month below follow the
    // same order.
    setFitFontTextSize(_layoutConstants.yearWidth, _layoutConstants.yearHeight, _yearPaint, getLayer().getYear(), _layoutConstants.fontAspect);
    _yearPaint.getTextBounds(getLayer().getYear(), 0, getLayer().getYear().length(), _yearTextRect);
    float yearTextWidth = _yearTextRect.width();
    float yearTextHeight = _yearTextRect.height();

    setFitFontTextSize(_layoutConstants.monthWidth, _layoutConstants.monthHeight, _monthPaint, getLayer().getMonth(), _layoutConstants.fontAspect);
    _monthPaint.getTextBounds(getLayer().getMonth(), 0, getLayer().getMonth().length(), _monthTextRect);
    float monthTextWidth = _monthTextRect.width();
    float monthTextHeight = _monthTextRect.height();

    setFitFontTextSize(_layoutConstants.dayWidth, _layoutConstants.dayHeight, _dayPaint, getLayer().getDay(), _layoutConstants.fontAspect);
    _dayPaint.getTextBounds(getLayer().getDay(), 0, getLayer().getDay().length(), _dayTextRect);
    float dayTextWidth = _dayTextRect.width();
    float dayTextHeight = _dayTextRect.height();

    // The text block is as wide as the wider of year and month, plus the gap, plus the day. It is
    // as tall as the day or the stacked year, month and gap, whichever is taller.
    float textWidth = Math.max(yearTextWidth, monthTextWidth) + _layoutConstants.paddingDayYear + dayTextWidth;
    float textHeight = Math.max(dayTextHeight, yearTextHeight + monthTextHeight + _layoutConstants.paddingMonthYear);

    // Centres the block inside the background horizontally, and vertically from its bottom edge.
    // With a 96-wide background and 60-wide text, starting at 34, the block starts at 52.
    float startDayX = _layoutConstants.leftBgX + (_layoutConstants.dateBgWidth - textWidth)/2;
    float startDayY = _layoutConstants.bottomBgY - (_layoutConstants.dateBgHeight - textHeight)/2;
    // drawText takes the baseline origin, and bounds are relative to it. Subtracting bounds.left
    // and bounds.bottom puts the day's ink exactly at startDayX and its lowest pixel at startDayY.
    float dayTextHorizontalPadding = startDayX - _dayTextRect.left;
    float dayTextVerticalPadding = startDayY - _dayTextRect.bottom;
    canvas.drawText(getLayer().getDay(), dayTextHorizontalPadding, dayTextVerticalPadding, _dayPaint);

    float textHeight2 = yearTextHeight + monthTextHeight + _layoutConstants.paddingDayYear;
    // The month/year column is centred on the full canvas height, not on the background rectangle.
    float yearMonthPaddingTopY = (_layoutConstants.height - textHeight2) /2;
    float yearMonthBottomY = _layoutConstants.height - yearMonthPaddingTopY;
    // The column starts at the day's draw origin plus the day's measured width plus the
    // day-to-year gap.
    float yearLeftX = dayTextHorizontalPadding + dayTextWidth + _layoutConstants.paddingDayYear;
    // The month's baseline is set so its bottom sits the year's height plus paddingMonthYear above
    // the column bottom, placing it directly above the year.
    float monthTextVerticalPadding = yearMonthBottomY - yearTextHeight - _layoutConstants.paddingMonthYear - _monthTextRect.bottom;
    canvas.drawText(getLayer().getMonth(), yearLeftX, monthTextVerticalPadding, _monthPaint);

    // The year's lowest pixel aligns with the bottom of the column.
    float yearTextVerticalPadding = yearMonthBottomY - _yearTextRect.bottom;
    canvas.drawText(getLayer().getYear(), yearLeftX, yearTextVerticalPadding, _yearPaint);
  }

  @Override
  public DateLayer getLayer() {
    return (DateLayer) _layer;
  }
}
