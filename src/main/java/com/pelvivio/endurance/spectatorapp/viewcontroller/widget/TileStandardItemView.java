/*
 * Standard tile that needs no sign-in: it loads a background image from the tile's icon URL, shows
 * the tile's small icon and title as white text over it, and leaves taps to the base class, which
 * opens the tile's module or link.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.GlideUtils;

public class TileStandardItemView extends TileItemView {

    private ImageView mBackgroundImg;
    private View mDash;
    private TextView mIconTxt;
    private TextView mTitleTxt;

    public TileStandardItemView(Context context) {
        super(context);
    }

    public TileStandardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileStandardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TileStandardItemView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
    }

    @Override
    protected void initUI() {
        // The layout must contain tile_dash, tile_icon and tile_title, which are used without null
        // checks; tile_image may be absent.
        mBackgroundImg = (ImageView) findViewById(R.id.tile_image);
        mDash = findViewById(R.id.tile_dash);
        mIconTxt = (TextView) findViewById(R.id.tile_icon);
        mTitleTxt = (TextView) findViewById(R.id.tile_title);

        mDash.setBackgroundColor(Color.WHITE);
        mIconTxt.setTextColor(Color.WHITE);
        mTitleTxt.setTextColor(Color.WHITE);
    }

    @Override
    protected boolean requireSignIn() {
        return false;
    }

    @Override
    protected void showTile() {
        showBackground();
        showIcon();
        showTitle();
    }

    private void showBackground() {
        String imgUrl = getBackgroundUrl();
        // The image loads only for a non-empty URL and an existing image view; otherwise the view
        // keeps whatever it showed before.
        if (!TextUtils.isEmpty(imgUrl)) {
            if(mBackgroundImg != null) {
                GlideUtils.load(imgUrl, getPlaceholderRes(), mBackgroundImg);
            }
        }
    }

    private String getBackgroundUrl() {
        if (mTile == null) return null;
        return mTile.getIcon();
    }

    private int getPlaceholderRes() {
        // Returns -1 when no tile is bound, but showBackground never gets here then, because the
        // URL is also null and the load is skipped.
        if (mTile == null) return -1;
        return mTile.getPlaceholder(getContext());
    }

    private void showIcon() {
        mIconTxt.setText(getIcon());
    }

    private String getIcon() {
        // A null result from an unbound tile makes setText show empty text.
        if (mTile == null) return null;
        return mTile.getSmallIcon(getContext());
    }

    private void showTitle() {
        mTitleTxt.setText(getTitle());
    }

    private String getTitle() {
        if (mTile == null) return null;
        return mTile.getTitle(getContext());
    }
}
