/*
 * A clickable horizontal row showing one point's icon, name and distance label. setPoi fills the
 * texts and starts the icon draw; updateLocation repeats this for the stored point so the distance
 * label follows the point's latest compute. The icon comes either from inline base64 data, decoded
 * on the spot, or from a URL loaded asynchronously through Picasso. A click on the row hands the
 * stored point to the registered ActionListener.
 */
package com.pelvivio.endurance.spectatorapp.features.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;
import com.pelvivio.endurance.spectatorapp.utils.ZoomTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PoiBar extends LinearLayout {

    private static final String TAG = "PoiBar";

    /**
     * Read from the application's resources when the class is first loaded, so the application
     * instance must already exist by then; used as both width and height of the icon.
     */
    private static final float MARK_ICON_SIZE = EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_icon_size);

    private ImageView ivPoiIcon;
    private ImageView ivDirection;
    private TextView tvPoiName;
    private TextView tvPoiDistance;

    private ActionListener mActionListener;
    private Poi mPoi;
    private Target mMarkerImageTargetListener;

    public PoiBar(Context context) {
        this(context, null);
    }

    public PoiBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoiBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the inflated children become children of this row, and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_poi_bar, this, true);
        ivPoiIcon = (ImageView) findViewById(R.id.iv_poi_icon);
        ivDirection = (ImageView) findViewById(R.id.iv_direction);
        tvPoiName = (TextView) findViewById(R.id.tv_poi_name);
        tvPoiDistance = (TextView) findViewById(R.id.tv_poi_distance);

        ivDirection.setImageDrawable(IconUtils.buildMenuIcon(context, ActivityCloudIcons.ac_icon_directions, ContextCompat.getColor(context, R.color.ic_direction)));

        // The whole row is the click target; the listener receives mPoi, which is still null if
        // setPoi has not been called yet.
        setOnClickListener(v -> actionShowDetails());
    }

    public void setActionListener(ActionListener listener) {
        this.mActionListener = listener;
    }

    private void actionShowDetails() {
        if (mActionListener != null) {
            // A missing listener makes the click a no-op.
            mActionListener.onActionDirection(mPoi);
        }
    }

    public void setPoi(Poi poi) {
        // A null point is ignored and the row keeps showing the previous point.
        if (poi == null) {
            return;
        }

        mPoi = poi;
        tvPoiDistance.setText(poi.getDistanceLabel());
        tvPoiName.setText(poi.getName());
        drawIcon();
    }

    public void updateLocation() {
        // Re-reads the distance label from the stored point after it has been recomputed; does
        // nothing if no point has been set.
        setPoi(mPoi);
    }

    private void drawIcon() {
        // With no icon data the previous bitmap stays in the ImageView.
        if (mPoi.getIconData() == null) {
            return;
        }
        if (ImageUtils.isBase64Image(mPoi.getIconData())) {
            // Base64 data is decoded synchronously on the calling thread and scaled to
            // MARK_ICON_SIZE.
            ivPoiIcon.setImageBitmap(ImageUtils.convertBase64Image(mPoi.getIconData(), MARK_ICON_SIZE));
        } else {

            // Picasso holds Target instances weakly, so this one is kept in a field to stay
            // reachable until the callback fires. Failures leave the previous
            // icon in place.
            mMarkerImageTargetListener = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivPoiIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    //do nothing
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    //do nothing
                }
            };

            // Each call replaces the field with a new target, and the loaded bitmap is zoomed to
            // MARK_ICON_SIZE square before onBitmapLoaded sets it.
            FileManager.loadUrl(mPoi.getIconData())
                    .transform(new ZoomTransform(MARK_ICON_SIZE, MARK_ICON_SIZE))
                    .into(mMarkerImageTargetListener);
        }
    }

    public interface ActionListener {
        void onActionDirection(Poi poi);
    }
}
