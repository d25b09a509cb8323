/*
 * Builds a circular badge in three layers, and the Builder decides how each one looks. One Builder
 * object serves as both the shape step and the config step. beginConfig and endConfig hand back
 * that same object, so they only switch which setters the caller sees. buildRound stores the text
 * and fill colour and passes the Builder to the private constructor, which copies its settings
 * into three paints: the inherited fill, the text and the ring. draw paints the fill first, then
 * the ring over its edge, then the text on top.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round badge: a filled circle with an optional ring, and a short text centred in it (avatar
 * initials, an icon-font glyph, an unread count). It takes the size of its bounds.
 * Built as {@code TextDrawable.builder().beginConfig()...endConfig().buildRound(text, color)}.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint mTextPaint;
    private final Paint mBorderPaint;
    private final String mText;
    private final int mFontSize;
    private final int mBorderThickness;

    private TextDrawable(Builder builder) {
        super(new OvalShape());

        // Uppercasing uses the default locale; null text stays null, and draw skips both null and
        // empty text.
        mText = builder.mToUpperCase && builder.mText != null ? builder.mText.toUpperCase() : builder.mText;
        mFontSize = builder.mFontSize;
        mBorderThickness = builder.mBorderThickness;

        getPaint().setColor(builder.mColor);
        getPaint().setAntiAlias(true);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setFakeBoldText(builder.mBold);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(builder.mFont);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With no border colour the ring takes the fill colour, so a thick ring then blends into
        // the circle instead of standing out.
        mBorderPaint.setColor(builder.mBorderColor == null ? builder.mColor : builder.mBorderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderThickness);

        if (builder.mMaskColor != null) {
            // Multiplying by the mask tints everything drawn; a white mask leaves it as it is.
            PorterDuffColorFilter mask = new PorterDuffColorFilter(builder.mMaskColor, PorterDuff.Mode.MULTIPLY);
            getPaint().setColorFilter(mask);
            mTextPaint.setColorFilter(mask);
            mBorderPaint.setColorFilter(mask);
        }
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();

        // A zero thickness would make the Paint stroke a one-pixel hairline, so the ring is drawn
        // only for positive thickness.
        if (mBorderThickness > 0) {
            RectF ring = new RectF(bounds);
            // The stroke is centred on the oval's outline, so insetting by half the thickness
            // keeps all of it inside the bounds. For example, thickness 4 on 100×100 bounds puts
            // the outline at 2..98 and the stroke covers 0..100.
            ring.inset(mBorderThickness / 2f, mBorderThickness / 2f);
            canvas.drawOval(ring, mBorderPaint);
        }

        if (mText == null || mText.isEmpty()) {
            return;
        }
        // Without a font size the text takes half the smaller side.
        float fontSize = mFontSize < 0 ? Math.min(bounds.width(), bounds.height()) / 2f : mFontSize;
        // The size is set on every draw because the bounds can change; 80×60 bounds with no font
        // size give 30 px text.
        mTextPaint.setTextSize(fontSize);
        // Ascent is negative and descent positive, so subtracting their average moves the baseline
        // to centre the glyphs vertically. For example, ascent −28 and descent 8 average −10,
        // giving a baseline of centerY + 10.
        float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // The text and ring paints take the same alpha, so the whole badge fades together; this
        // replaces the alpha of their own colours.
        mTextPaint.setAlpha(alpha);
        mBorderPaint.setAlpha(alpha);
    }

    public interface IConfigBuilder {
        IConfigBuilder textColor(int color);

        IConfigBuilder fontSize(int size);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder bold();

        IConfigBuilder toUpperCase();

        IConfigBuilder withBorder(int thickness);

        IConfigBuilder withBorderColor(int color);

        IConfigBuilder maskColor(int color);

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);
    }

    /**
     * Each setter changes shared state and returns the same object, so a chain of calls configures
     * one Builder.
     */
    private static class Builder implements IConfigBuilder, IShapeBuilder {
        private String mText = "";
        private int mColor = Color.GRAY;
        private int mTextColor = Color.WHITE;
        /**
         * A value of −1 means no fixed size; draw takes any negative value to mean a size derived
         * from the bounds.
         */
        private int mFontSize = -1;
        private Typeface mFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private boolean mBold;
        private boolean mToUpperCase;
        private int mBorderThickness;
        /**
         * Null means not set: the ring falls back to the fill colour and, for the mask field
         * below, no filter is applied.
         */
        private Integer mBorderColor;
        private Integer mMaskColor;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            mTextColor = color;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(int size) {
            mFontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            mFont = font;
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            mBold = true;
            return this;
        }

        @Override
        public IConfigBuilder toUpperCase() {
            mToUpperCase = true;
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            mBorderThickness = thickness;
            return this;
        }

        @Override
        public IConfigBuilder withBorderColor(int color) {
            mBorderColor = color;
            return this;
        }

        @Override
        public IConfigBuilder maskColor(int color) {
            mMaskColor = color;
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            // Each call builds a new drawable from the current settings, so a reused Builder keeps
            // earlier config and only the text and colour change.
            mText = text;
            mColor = color;
            return new TextDrawable(this);
        }
    }
}
