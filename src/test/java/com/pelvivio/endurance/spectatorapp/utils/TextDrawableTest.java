/*
 * Tests TextDrawable's round shapes by drawing onto TracingCanvas, which records what was drawn
 * instead of rendering pixels. The first test builds a bordered, masked, upper-cased avatar and
 * checks its fill paint, the ring's bounds and stroke, and the text's position, size, colour and
 * filter. The second builds a badge with no border, mask or font size and checks that every oval
 * is filled and the text size comes from the bounds.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.shapes.OvalShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextDrawableTest {

    /** Keeps what was drawn: ovals with their paints, and the text. */
    static class TracingCanvas extends Canvas {
        /**
         * Copies are kept because the drawable may reuse and change one RectF or Paint across
         * calls.
         */
        final List<RectF> ovals = new ArrayList<>();
        final List<Paint> ovalPaints = new ArrayList<>();
        String text;
        float textX;
        float textSize;
        int textColor;
        Object textFilter;

        @Override
        public void drawOval(RectF oval, Paint paint) {
            ovals.add(new RectF(oval));
            ovalPaints.add(new Paint(paint));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Each call overwrites these fields, so only the last text drawn is kept.
            this.text = text;
            textX = x;
            textSize = paint.getTextSize();
            textColor = paint.getColor();
            textFilter = paint.getColorFilter();
        }
    }

    @Test
    public void avatarIsAFilledCircleWithRingAndCentredText() {
        // As IconUtils builds a disabled avatar.
        TextDrawable avatar = TextDrawable.builder().beginConfig()
                .textColor(Color.BLACK).fontSize(30).toUpperCase()
                .withBorder(4).withBorderColor(Color.RED).maskColor(Color.GRAY)
                .endConfig().buildRound("jd", Color.WHITE);
        // With 100x100 bounds, the ring is inset by half the 4 px border (2 to 98), and the text's
        // x is the centre, 50.
        avatar.setBounds(0, 0, 100, 100);
        TracingCanvas canvas = new TracingCanvas();
        avatar.draw(canvas);

        // A filled circle, so its corners are transparent (the fill itself is the ShapeDrawable's).
        assertEquals(PixelFormat.TRANSLUCENT, avatar.getOpacity());
        assertTrue(avatar.getShape() instanceof OvalShape);
        assertEquals(Color.WHITE, avatar.getPaint().getColor());
        // maskColor puts a colour filter on the fill paint, the text paint and the ring paint
        // alike.
        assertNotNull(avatar.getPaint().getColorFilter());
        // The ring is stroked half its width inside the edge.
        int ring = canvas.ovals.size() - 1;
        assertEquals(new RectF(2, 2, 98, 98), canvas.ovals.get(ring));
        assertEquals(Color.RED, canvas.ovalPaints.get(ring).getColor());
        assertEquals(Paint.Style.STROKE, canvas.ovalPaints.get(ring).getStyle());
        assertEquals(4f, canvas.ovalPaints.get(ring).getStrokeWidth(), 0);

        assertEquals("JD", canvas.text);
        assertEquals(50f, canvas.textX, 0);
        assertEquals(30f, canvas.textSize, 0);
        assertEquals(Color.BLACK, canvas.textColor);
        assertNotNull(canvas.textFilter);
        assertNotNull(canvas.ovalPaints.get(ring).getColorFilter());
    }

    @Test
    public void unreadBadgeWithoutBorderOrSizeFitsTheBounds() {
        TextDrawable badge = TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE).bold()
                .endConfig().buildRound("12", Color.BLUE);
        // With 40x60 bounds the smaller side is 40, so the text size is expected to be 20.
        badge.setBounds(0, 0, 40, 60);
        TracingCanvas canvas = new TracingCanvas();
        badge.draw(canvas);

        // With no border, no stroked ring is drawn, so every oval paint must be a fill.
        for (Paint paint : canvas.ovalPaints) {
            assertEquals(Paint.Style.FILL, paint.getStyle());
        }
        assertEquals("12", canvas.text);
        // Without a font size the text takes half the smaller side.
        assertEquals(20f, canvas.textSize, 0);
        // With no mask set, the text paint has no colour filter.
        assertNull(canvas.textFilter);
    }
}
