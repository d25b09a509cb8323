/*
 * Draws a ring-shaped progress indicator as a custom view. Paints are built at construction, then
 * a one-shot global layout listener reads the measured size, computes the center and radius, and
 * gives the main arc paint a sweep gradient between the two configured colors. setProgress stores
 * a progress and total pair and requests a redraw. onDraw turns that pair into a sweep angle
 * starting at 0 degrees and draws the arc plus small solid caps over its ends.
 */
package tile.virtualrun.view.run;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import pelvirel.device.DeviceUtils;

public class RunProgress extends View {

	private static final String COLOR_BORDER_HEX = "#40ffffff";

	private Paint drawPaint;
	private Paint drawArcPaint;
	private Paint drawArcStartPaint;
	private Paint drawArcEndPaint;

	private float progressStrokeWidth;// 进度条线宽
	private float borderStrokeWidth;// 边框线宽

	float radius;// 环形进度条半径
	float centerX;// 环形进度条中心X坐标
	float centerY;// 环形进度条中心Y坐标

	private float width;// 视图宽
	private float height;// 视图高

	int offsetSize;

	private int progress;
	private int total;

	private boolean usingCircleBorder;

	private boolean usingProgress;

	public RunProgress(Context context) {
		this(context, null);
	}

	public RunProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RunProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public RunProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		// Lets onDraw run even when the view has no background.
		setWillNotDraw(false);

		usingCircleBorder = false;

		int colorStart = getContext().getResources().getColor(RunProgressConfig.getColorProgressStart());
		int colorEnd = getContext().getResources().getColor(RunProgressConfig.getColorProgressEnd());

		// 圆圈
		this.borderStrokeWidth = DeviceUtils.dpToPx(context, 4);
		if (usingCircleBorder) {
			drawPaint = new Paint();
			drawPaint.setColor(Color.parseColor(COLOR_BORDER_HEX));
			drawPaint.setAntiAlias(true);
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setStrokeWidth(borderStrokeWidth);
		}

		// 弧线
		this.progressStrokeWidth = DeviceUtils.dpToPx(context, 14);
		drawArcPaint = new Paint();
		drawArcPaint.setColor(colorStart);
		drawArcPaint.setAntiAlias(true);
		drawArcPaint.setStyle(Paint.Style.STROKE);
		// Round caps extend each arc end by half the stroke width beyond its angle, which the cap
		// arcs drawn in onDraw rely on.
		drawArcPaint.setStrokeCap(Paint.Cap.ROUND);
		drawArcPaint.setStrokeWidth(progressStrokeWidth);
		drawArcStartPaint = new Paint();
		drawArcStartPaint.setColor(colorStart);
		drawArcStartPaint.setAntiAlias(true);
		drawArcStartPaint.setStyle(Paint.Style.STROKE);
		drawArcStartPaint.setStrokeCap(Paint.Cap.ROUND);
		drawArcStartPaint.setStrokeWidth(progressStrokeWidth);
		drawArcEndPaint = new Paint();
		drawArcEndPaint.setColor(colorEnd);
		drawArcEndPaint.setAntiAlias(true);
		drawArcEndPaint.setStyle(Paint.Style.STROKE);
		drawArcEndPaint.setStrokeCap(Paint.Cap.ROUND);
		drawArcEndPaint.setStrokeWidth(progressStrokeWidth);

		setOnMeasureCallback();

		setLayerType(LAYER_TYPE_SOFTWARE, null);

		usingProgress = true;
	}

	private void setOnMeasureCallback() {
		// 布局完成后计算尺寸并设置进度画笔的渐变
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so size, radius and shader are
				// computed once and later size changes are not picked up.
				removeOnGlobalLayoutListener(this);

				width = getMeasuredWidth();
				height = getMeasuredHeight();

				offsetSize = (int) (((int) progressStrokeWidth - borderStrokeWidth) / 2.0);

				centerX = width / 2;
				centerY = height / 2;
				// Only the width is used: with a width of 300px and a 28px stroke the radius is
				// 136, so the stroke's outer edge touches the left and right sides.
				radius = centerX - ((int) progressStrokeWidth) / 2f;

				int colorStart = getContext().getResources().getColor(RunProgressConfig.getColorProgressStart());
				int colorEnd = getContext().getResources().getColor(RunProgressConfig.getColorProgressEnd());

				// The gradient runs from the start color at 0 degrees to the end color at 360,
				// matching the arc's 0 degree start.
				Shader shader = new SweepGradient(centerX, centerY, colorStart, colorEnd);
				drawArcPaint.setShader(shader);
			}

		});
	}

	private void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
		getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (usingCircleBorder) {
			canvas.drawCircle(centerX, centerY, radius, drawPaint);
		}

		if (usingProgress) {
			RectF oval = new RectF();
			oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
			// The float cast avoids integer division; a zero total gives NaN or infinity, which
			// the next lines replace with 0.
			float progress = ((float) this.progress) / this.total;
			if (total == 0) {
				progress = 0f;
			}
			// For example, progress 3 of total 4 gives 0.75 and a 270 degree sweep.
			float sweepAngle = 360f * progress;
			canvas.drawArc(oval, 0f, sweepAngle, false, drawArcPaint);
			// Repaints the round start cap in solid start color, since the main arc's cap reaches
			// back to where the gradient meets its end color.
			canvas.drawArc(oval, 0f, 0.6f, false, drawArcStartPaint);
			// Only past 49/50 of a circle does the end cap get solid end color, where it nears the
			// start.
			if (sweepAngle > 352.8) {// 352.8 = 360x49/50
				canvas.drawArc(oval, sweepAngle, 0.6f, false, drawArcEndPaint);
			}
		}
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress, int total) {
		// Progress above a positive total wraps around, so 7 of 5 becomes 2; progress equal to the
		// total stays as a full ring.
		if (progress > total && total > 0) {
			this.progress = progress % total;
		} else {
			this.progress = progress;
		}
		this.total = total;
		invalidate();
	}
}
