/*
 * Draws a single block of text centered on the sticker, growing the font from the layer's size
 * until the text fills the available box. initParams sets up the shared text paint from the
 * layer's text font. Each draw rebuilds a StaticLayout at the fitted size and then translates it
 * into place. Full draws keep a margin of 20 on each side, while thumbnails use the whole canvas.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import shadow.activenetwork.font.FontProvider;

public class TextSticker extends AbsRunDataSticker {
    public TextSticker(TextLayer layer, FontProvider fontProvider,
            int width, int height, int borderSize, int spacingSize) {
        super(layer, fontProvider, null, width, height, borderSize, spacingSize);

    }

    @Override
    protected void initParams() {
        initPaints();
    }

    /**
     * Sets the size, color and typeface from the layer's text font. The size is only a starting
     * point, because fitting resizes this paint on every draw.
     */
    private void initPaints() {
        TextLayer layer = getLayer();

        _textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        _textRect = new Rect();

        _textPaint.setStyle(Paint.Style.FILL);
        _textPaint.setTextSize(layer.getTextFont().getSize());
        _textPaint.setColor(layer.getTextFont().getColor());
        _textPaint.setTypeface(_fontProvider.getTypeface(layer.getTextFont().getTypeface(), true));
    }

    @Override
    protected void drawRunData(Canvas canvas) {
        drawRunData(canvas, false);
    }

    private void drawRunData(Canvas canvas, boolean isThumbnail) {
        TextLayer layer = getLayer();

        // Full draws shrink both dimensions by 40 to leave the margin; thumbnails fit the text to
        // the full canvas.
        int textWidth = !isThumbnail ? _canvasWidth - BORDER_MARGIN * 2: _canvasWidth;
        int textHeight = isThumbnail? _canvasHeight: _canvasHeight - BORDER_MARGIN * 2;

        StaticLayout staticLayout = getFullfillSizeStaticLayout(layer.getText(), textWidth, textHeight);
        int textTotalHeight = staticLayout.getHeight();

        Rect rect = canvas.getClipBounds();
        // Centers the laid-out block vertically on the clip's center; horizontal centering comes
        // from the layout's center alignment. save and restore keep the translation from affecting
        // later drawing.
        float top = rect.exactCenterY() - textTotalHeight / 2f;
        float left = rect.left;
        canvas.save();
        canvas.translate(left, top);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void drawThumbnail(Canvas canvas) {
        drawRunData(canvas, true);
    }

    private static final int BORDER_MARGIN = 20;


    @Override
    public TextLayer getLayer() {
        return (TextLayer) _layer;
    }

    /**
     * Starts from the layer's font size and grows the shared text paint one step at a time until
     * the text would go past the height, or wrap into more lines than it has space-separated words,
     * then steps back one.
     */
    private StaticLayout getFullfillSizeStaticLayout(String text, int textWidth, int textHeight) {
        TextPaint paint = _textPaint;
        paint.setTextSize(getLayer().getTextFont().getSize());
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        // The word count sets the line limit, so "Go team go" allows at most three lines.
        int textLineCount = text.split(" ").length;

        StaticLayout staticLayout = new StaticLayout(text, paint, textWidth,
                alignment, 1.0f, 0.0f, false);

        int textHeightFromLayout = staticLayout.getHeight();
        int lineCount = staticLayout.getLineCount();
        // reduce one time for reaching under limit
        while (lineCount <= textLineCount && textHeightFromLayout < textHeight) {
            _textPaint.setTextSize(paint.getTextSize() + 1);

            staticLayout = new StaticLayout(text, paint, textWidth,
                    alignment, 1.0f, 0.0f, false);
            textHeightFromLayout = staticLayout.getHeight();
            lineCount = staticLayout.getLineCount();
            // After stepping back, the loop condition still sees the oversized measurements, so
            // the step back also ends the loop.
            if (lineCount > textLineCount || textHeightFromLayout >= textHeight) {
                paint.setTextSize(paint.getTextSize() - 1);
                staticLayout = new StaticLayout(text, paint, textWidth,
                        alignment, 1.0f, 0.0f, false);
            }
        }
        return staticLayout;
    }


    protected TextPaint _textPaint;
    protected Rect _textRect;
}
