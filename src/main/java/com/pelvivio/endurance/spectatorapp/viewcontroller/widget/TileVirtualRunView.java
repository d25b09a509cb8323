/*
 * Virtual-run tile that requires sign-in: a signed-out tap inside HomeActivity starts a login with
 * request code 1002, and a signed-in tap opens RaceHomeActivity whatever the tile's target is. On
 * inflation it also starts a countdown widget between the configured event start and end dates.
 * Its icon is a fixed string resource, while its title comes from the bound tile.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;

import tile.virtualrun.VirtualRunConfig;
import tile.virtualrun.view.TileRaceTimeWidget;
import tile.virtualrun.view.home.RaceHomeActivity;

public class TileVirtualRunView extends TileItemView {

    private ImageView mBackgroundImg;
    private View mDash;
    private TextView mIconTxt;
    private TextView mTitleTxt;

    private TileRaceTimeWidget mRaceTimeWidget;

    /**
     * Request code for the sign-in started from this tile; code handling the sign-in result can
     * compare against this constant.
     */
    public static final int REQUEST_CODE_SIGN_IN_REQUIRED = 1002;

    public TileVirtualRunView(Context context) {
        super(context);
    }

    public TileVirtualRunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileVirtualRunView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TileVirtualRunView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
    }

    @Override
    protected boolean requireSignIn() {
        return true;
    }

    @Override
    protected void initUI() {
        mBackgroundImg = (ImageView) findViewById(R.id.tile_image);
        mDash = findViewById(R.id.tile_dash);
        mIconTxt = (TextView) findViewById(R.id.tile_icon);
        mTitleTxt = (TextView) findViewById(R.id.tile_title);

        mDash.setBackgroundColor(Color.WHITE);
        mIconTxt.setTextColor(Color.WHITE);
        mTitleTxt.setTextColor(Color.WHITE);

        // The layout must contain race_count_down as a TileRaceTimeWidget; the countdown starts
        // once per inflation, before any tile is bound.
        mRaceTimeWidget = (TileRaceTimeWidget) findViewById(R.id.race_count_down);
        mRaceTimeWidget.start(VirtualRunConfig.getDefault().getEventStartDate(), VirtualRunConfig.getDefault().getEventEndDate());
    }

    @Override
    protected void showTile() {
        showBackground();
        showIcon();
        showTitle();
    }

    @Override
    protected void actionByNotSignIn() {
        // Outside HomeActivity a signed-out tap does nothing.
        if (getContext() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getContext();
            homeActivity.loginFromOtherView(REQUEST_CODE_SIGN_IN_REQUIRED);
        }
    }

    @Override
    protected void onItemViewClick(Object target) {
        // The target is not inspected here, but the base class still requires a bound tile with a
        // non-null target before calling this.
        RaceHomeActivity.start(getContext());
    }

    private void showBackground() {
    }

    private void showIcon() {
        mIconTxt.setText(getIcon());
    }

    private String getIcon() {
        // Does not depend on the tile, so every bound tile shows the same icon.
        return getContext().getString(R.string.module_icon_virtual_event);
    }

    private void showTitle() {
        mTitleTxt.setText(getTitle());
    }

    private String getTitle() {
        if (mTile == null) return null;
        return mTile.getTitle(getContext());
    }

    private int getPlaceholderRes() {
        if (mTile == null) return -1;
        return mTile.getPlaceholder(getContext());
    }

    private String getBackgroundUrl() {
        if (mTile == null) return null;
        return mTile.getIcon();
    }
}
