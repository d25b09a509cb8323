/*
 * Wraps a dial plate child view and paints a filled 60-degree wedge behind it, sized to the dial's
 * radius once the dial reports that it has drawn. Rotation values arrive through the Receiver
 * interface and are posted to a handler that rotates the dial. POI lists, selection, visibility
 * filters, goto and reset pass straight to the dial. Nothing of the wedge is drawn until
 * onDrawReady has built canvasOval.
 */
package com.pelvivio.endurance.spectatorapp.features.ar.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.ar.Poi;

import java.util.List;

public class CompassView extends RelativeLayout
        implements DialPlateView.OnDrawCallback, LifecycleObserver, RxBinder.Receiver<Float> {

    private static final String TAG = "CompassView";

    private Paint                 canvasPaint;
    private RectF                 canvasOval;
    private DialPlateView         dialPlateView;
    private Handler               handler;
    private Lifecycle             lifecycle;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default, so without this call the wedge would never be
        // painted.
        setWillNotDraw(false);
        handler = new Handler();

        canvasPaint = new Paint();
        canvasPaint.setAntiAlias(true);
        canvasPaint.setColor(ContextCompat.getColor(context, R.color.compass_border));
        canvasPaint.setStyle(Paint.Style.FILL);

        // Inflated without attaching and then added by hand; the cast below needs the layout's
        // root to be a DialPlateView, or it throws ClassCastException.
        View     view = LayoutInflater.from(context).inflate(R.layout.view_dial_plate, this, false);
        addView(view);
        dialPlateView = (DialPlateView) view;
        // Every dial draw now calls back here, so the wedge bounds follow the dial radius.
        dialPlateView.onDrawCallback = this;
    }

    /**
     * Hands out the dial itself, so POI lists can be bound to it directly.
     */
    public RxBinder.Receiver<List<Poi>> receiverOfPoi() {
        return dialPlateView;
    }

    public void setPoi(Poi selectedPoi) {
        dialPlateView.setPoi(selectedPoi);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvasOval == null) {
            return;
        }
        // Android arc angles run clockwise from 3 o'clock, so starting at -120 and sweeping 60
        // gives a wedge from -120 to -60, centred on straight up (-90); useCenter true closes it
        // to the centre.
        canvas.drawArc(canvasOval, -120, 60, true, canvasPaint);
    }

    @Override
    public void onDrawReady() {
        // Builds a square of side 2 * radius centred in this view; for example, width 400 and
        // radius 150 give left 50 and right 350.
        float dialPlateLeft = getMeasuredWidth() / 2F - dialPlateView.radius;
        float dialPlateTop = getMeasuredHeight() / 2F - dialPlateView.radius;
        float dialPlateRight = getMeasuredWidth() - dialPlateLeft;
        float dialPlateBottom = getMeasuredHeight() - dialPlateTop;
        canvasOval = new RectF(dialPlateLeft, dialPlateTop, dialPlateRight, dialPlateBottom);
        invalidate();
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Detaching from the previous lifecycle keeps this view registered with only one owner at
        // a time.
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
        lifecycle = lifecycleOwner.getLifecycle();
        lifecycle.addObserver(this);
    }

    @Override
    public void onProviderData(Float rotation) {
        // The rotation is applied through the handler, created on the thread that built the view,
        // so data arriving from elsewhere touches the dial only on that thread.
        handler.post(() -> dialPlateView.setRotation(rotation));
    }

    public void doVisibility(List<String> poiStyleUrlList) {
        dialPlateView.doVisibility(poiStyleUrlList);
    }

    public void doGoto(String poiId) {
        dialPlateView.doGoto(poiId);
    }

    public void reset() {
        dialPlateView.reset();
    }
}
