/*
 * Draws a circular progress ring: a full gray circle, with a white arc over it that starts at the
 * top and sweeps clockwise in proportion to progress out of a total of 100. The centre and radius
 * are computed once, on the first global layout after construction, and onDraw reads them; until
 * then they are zero. setProgress stores the value and invalidates the view, so it belongs on the
 * UI thread.
 */
package tile.virtualrun.view.run;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import tile.virtualrun.R;

public class CircleProgress extends View {

    private Paint mDrawPaintBackFullCircle;
    private Paint mDrawPaintFrontProgressCircle;

    private RectF mProgressOvalRect;

    private int mTotal, mProgress;
    private float mStrokeWidth, mCenterX, mCenterY, mRadius;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Clears the skip-drawing flag, so onDraw is run for this view.
        setWillNotDraw(false);

        mTotal = 100;
        // Both paints use this width, and the radius is reduced by half of it so the stroke stays
        // inside the view.
        mStrokeWidth = 14f;

        int colorGray = context.getResources().getColor(R.color.vr_gray);
        mDrawPaintBackFullCircle = new Paint();
        mDrawPaintBackFullCircle.setColor(colorGray);
        mDrawPaintBackFullCircle.setAntiAlias(true);
        mDrawPaintBackFullCircle.setStyle(Paint.Style.STROKE);
        mDrawPaintBackFullCircle.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaintBackFullCircle.setStrokeWidth(mStrokeWidth);

        int colorWhite = context.getResources().getColor(R.color.vr_white);
        mDrawPaintFrontProgressCircle = new Paint();
        mDrawPaintFrontProgressCircle.setColor(colorWhite);
        mDrawPaintFrontProgressCircle.setAntiAlias(true);
        mDrawPaintFrontProgressCircle.setStyle(Paint.Style.STROKE);
        mDrawPaintFrontProgressCircle.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaintFrontProgressCircle.setStrokeWidth(mStrokeWidth);

        mProgressOvalRect = new RectF();

        setOnMeasureCallback();
    }

    private void setOnMeasureCallback() {
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout, so later size changes do not
                // recompute the geometry.
                removeOnGlobalLayoutListener(this);

                final int viewwidth = getMeasuredWidth();
                final int viewheight = getMeasuredHeight();
                mCenterX = viewwidth / 2.0f;
                mCenterY = viewheight / 2.0f;
                // The radius comes from the width only: a view 200 pixels wide gives centre 100
                // and radius 100 - 7 = 93, and the height sets only the vertical centre.
                mRadius = mCenterX - mStrokeWidth / 2.0f;
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(mCenterX, mCenterY, mRadius, mDrawPaintBackFullCircle);

        mProgressOvalRect.set(mCenterX - mRadius, mCenterY - mRadius,
                mCenterX + mRadius, mCenterY + mRadius);

        int sweepTotal = 360;
        float sweepProgress = 0f;
        // A zero total leaves the sweep at 0; with a total of 100, progress 25 gives 0.25, which
        // is a 90-degree arc.
        if (mTotal != 0) {
            sweepProgress = ((float) mProgress) / mTotal;
        }
        // In canvas angles 0 points right, so -90 starts the arc at the top of the circle.
        final float startAngle = -90f;

        canvas.drawArc(mProgressOvalRect, startAngle, sweepTotal * sweepProgress, false, mDrawPaintFrontProgressCircle);
    }

    /**
     * The value is not clamped; it is divided by the total when the view draws.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
}
