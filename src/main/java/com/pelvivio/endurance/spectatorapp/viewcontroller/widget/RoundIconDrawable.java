/*
 * Icon drawable that paints a filled, anti-aliased circle behind the icon glyph, black unless
 * background sets another colour. The circle is centred in the bounds, with a radius of half the
 * smaller side. setState tracks whether the enabled state is present.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.ColorInt;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;

public class RoundIconDrawable extends IconDrawable {
    protected Context mContext;
    protected Paint mPaint;
    private boolean mIsEnabled;

    public RoundIconDrawable(Context context, String iconString) {
        super(context, iconString);
        this.mContext = context;
        this.mPaint = getPaint();
    }

    public RoundIconDrawable(Context context, Icon icon) {
        super(context, icon);
        this.mContext = context;
        this.mPaint = getPaint();
    }

    protected Paint getPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        return paint;
    }

    @Override
    public boolean setState(int[] stateSet) {
        final boolean enabled = isEnabled(stateSet);
        // Returns true only when the enabled flag changes, which tells the framework the
        // appearance may differ; passing the same state twice returns false.
        if (mIsEnabled != enabled) {
            mIsEnabled = enabled;
            return true;
        }
        return false;
    }

    protected boolean isEnabled(int[] states) {
        // Enabled means android.R.attr.state_enabled appears in the set; a disabled drawable
        // simply lacks that entry.
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                return true;
            }
        }
        return false;
    }

    //------------------------------------------------------------------------------

    public RoundIconDrawable background(@ColorInt int color) {
        // invalidateSelf requests a redraw with the new colour, and returning this lets calls be
        // chained.
        mPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // The circle is drawn first, so the glyph from super.draw lands on top of it.
        drawBackground(canvas);
        super.draw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        Rect bounds = getBounds();
        // For example, bounds of 40 by 30 give centre (20, 15) and radius 15, so the circle
        // touches the top and bottom edges. The halves use integer division, so a width of 41 also
        // gives 20.
        float cx = bounds.width() / 2;
        float cy = bounds.height() / 2;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
