/*
 * Draws a sticker with an icon, a value with its unit on one shared baseline, and a title, adding
 * a separate paint for the unit text to the icon-value-title sticker it extends. initPaints adds
 * the unit sizing constants and the unit paint, built from the layer's unit font, to the parent's
 * paints. drawRunData then draws the icon, the value-and-unit row and the title in that order. The
 * unit is sized first and the value is fitted into the width the unit leaves, so a longer unit
 * makes the value smaller.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import shadow.activenetwork.font.FontProvider;

public class IconValueUnitTitleSticker extends IconValueTitleSticker {
    public IconValueUnitTitleSticker(RunDataUnitLayer layer, FontProvider fontProvider,
            Bitmap iconBitmap, int width, int height, int borderSize, int spacingSize) {
        super(layer, fontProvider, iconBitmap, width, height, borderSize, spacingSize);
    }

    @Override
    protected void initPaints() {
        // This reads _layoutConstants.textWidth before super.initPaints() runs, so
        // _layoutConstants must already be set when this method is called.
        _unitLayoutConstants = new UnitLayoutConstants(_canvasWidth, _canvasWidth, _layoutConstants);
        super.initPaints();

        RunDataUnitLayer layer = getLayer();
        _unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        _textUnitRect = new Rect();

        _unitPaint.setStyle(Paint.Style.FILL);
        _unitPaint.setTextSize(layer.getUnitFont().getSize());
        _unitPaint.setColor(layer.getUnitFont().getColor());
        _unitPaint.setTypeface(_fontProvider.getTypeface(layer.getUnitFont().getTypeface(), true));
    }

    @Override
    protected void drawRunData(Canvas canvas) {
        drawIcon(canvas, _layoutConstants.iconTargetWidth,
                (int) _layoutConstants.iconTopY, (int) _layoutConstants.iconBottomY);
        drawValueAndUnit(canvas);
        drawTitle(canvas, _layoutConstants.textWidth, _layoutConstants.titleHeight,
                _layoutConstants.titleBottomY);
    }

    private void drawMockUnit(Canvas canvas) {
        canvas.drawRect(canvas.getWidth(), UnitGuideline.UNIT_TOP_Y, canvas.getWidth() - 2, UnitGuideline.UNIT_BOTTOM_Y,
                _mockUnitPaint);
    }

    /**
     * Fits the unit into half the text width and the unit height band, measures its bounds, then
     * fits the value into the text width left after the unit and the gap. The two are then
     * centered horizontally as one row.
     */
    private void drawValueAndUnit(Canvas canvas) {
        setFitFontTextSize(_unitLayoutConstants.textUnitWidth, _unitLayoutConstants.textUnitHeight,
                _unitPaint, getLayer().getUnit(), _sizeAspect);
        _unitPaint.getTextBounds(getLayer().getUnit(), 0, getLayer().getUnit().length(),
                _textUnitRect);
        float rectWidthUnit = _textUnitRect.width();

        setFitFontTextSize(_layoutConstants.textWidth - _unitLayoutConstants.unitSpacing -  rectWidthUnit,
                _layoutConstants.valueHeight, _valuePaint, getLayer().getValue(), _sizeAspect);
        _valuePaint.getTextBounds(getLayer().getValue(), 0, getLayer().getValue().length(),
                _textValueRect);
        float rectWidthValue = _textValueRect.width();
        float rectHeightValue = _textValueRect.height();

        float totalWidth = rectWidthUnit + rectWidthValue + _unitLayoutConstants.unitSpacing;
        // Subtracting the value bounds' left offset lines up the visible ink, not the glyph
        // origin, with the centered start. For example, a width of 200, value 80, unit 30 and
        // spacing 10 give a total of 120 and a start of 40.
        float xBase = (_layoutConstants.width - totalWidth) / 2 - _textValueRect.left;

        // Centers the value's measured height inside the value band that ends at valueBottomY,
        // then lifts it by the bounds' bottom so descenders stay inside the band. The unit reuses
        // this same baseline.
        float valuePositionY = _layoutConstants.valueBottomY - (_layoutConstants.valueHeight - rectHeightValue) / 2
                - _textValueRect.bottom;
        canvas.drawText(getLayer().getValue(), xBase, valuePositionY, _valuePaint);

        float positionX = xBase + rectWidthValue + _unitLayoutConstants.unitSpacing;
        canvas.drawText(getLayer().getUnit(), positionX, valuePositionY, _unitPaint);

    }

    @Override
    public RunDataUnitLayer getLayer() {
        return (RunDataUnitLayer) _layer;
    }

    static class UnitLayoutConstants {
        float textUnitWidth;
        float textUnitHeight;
        float unitSpacing;

        /**
         * Values scale with the given dimensions. With 164 passed for both, the unit height is 164
         * × 10/82 = 20 and the spacing is 164 × 4/82 = 8. The unit width is half the value text
         * width.
         */
        UnitLayoutConstants(int width, int height, LayoutConstants constants) {
            textUnitHeight = height * LayoutGuideline.UNIT_HEIGHT_RATE;
            textUnitWidth = constants.textWidth / 2.0f;
            unitSpacing = width * LayoutGuideline.SPACING_UNIT_VALUE_RATE;
        }
    }

    private interface LayoutGuideline {
        float UNIT_HEIGHT_RATE = 10.0f / 82.0f;

        float SPACING_UNIT_VALUE_RATE = 4.0f / 82.0f;
    }

    private interface UnitGuideline {
        float UNIT_TOP_Y = 44.0f;

        float UNIT_BOTTOM_Y = 55.0f;

        float UNIT_HEIGHT = 10.0f;

        float SPACING_UNIT_VALUE = 4.0f;

    }

    private UnitLayoutConstants _unitLayoutConstants;

    private TextPaint _unitPaint;
    private Rect _textUnitRect;
    private Paint _mockUnitPaint;
}
