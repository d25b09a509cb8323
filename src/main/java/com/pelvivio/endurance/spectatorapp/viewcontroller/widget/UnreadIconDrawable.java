/*
 * Paints the IconDrawable icon, then an anti-aliased dot over it on each draw, sized and placed
 * from the current bounds so it scales with the icon.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;
import com.pelvivio.endurance.spectatorapp.R;

/**
 * Icon with a filled unread dot in its top right corner.
 */
public class UnreadIconDrawable extends IconDrawable {
    // The dot's diameter is this fraction of the icon's shorter side.
    private static final float DOT_SCALE = 0.3f;

    /**
     * Protected so subclasses can change the dot's paint, such as its color.
     */
    protected Paint mDotPaint;

    public UnreadIconDrawable(Context context, Icon icon) {
        super(context, icon);
        mDotPaint = new Paint();
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setAntiAlias(true);
        mDotPaint.setColor(context.getResources().getColor(R.color.unread_dot_color));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the icon so the dot stays on top of it.
        drawDot(canvas);
    }

    private void drawDot(Canvas canvas) {
        Rect bounds = getBounds();
        // For bounds 48 by 40 the radius is 40 × 0.3 / 2 = 6, centred 6 in from the right and top
        // so the dot touches both edges.
        float radius = Math.min(bounds.width(), bounds.height()) * DOT_SCALE / 2;
        canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, mDotPaint);
    }
}
