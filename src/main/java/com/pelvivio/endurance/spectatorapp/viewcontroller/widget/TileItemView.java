/*
 * Base view for a home-screen tile bound to a Tile model; subclasses find their views in initUI,
 * draw the tile in showTile and decide whether a tap needs sign-in. After inflation it loads
 * colours, lets the subclass find its views and registers itself as click listener; onBind then
 * stores the tile and draws it, so binding must follow inflation. A tap is ignored without a tile
 * or target, goes to actionByNotSignIn when sign-in is required but absent, and is otherwise
 * dispatched by target type.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Link;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.Tile;
import com.pelvivio.endurance.spectatorapp.model.event.AppSession;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

public abstract class TileItemView
        extends FrameLayout
        implements IModelView<Tile>,
                   View.OnClickListener {

    protected Tile mTile;

    private ImageView mBackgroundImg;

    private int mThemeColor;
    private int mFontColor;

    public TileItemView(Context context) {
        this(context, null);
    }

    public TileItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TileItemView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadThemeColors();
        initUI();
        initAction();
    }

    private void loadThemeColors() {
        mThemeColor = ConfigurationManager.getThemeColor();
        mFontColor = ConfigurationManager.getFontColor();
    }

    protected void initUI() {
        mBackgroundImg = (ImageView) findViewById(R.id.tile_image);
    }

    protected void initAction() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mTile == null) return;

        Object target = mTile.getTarget();
        if (target == null) return;

        if (requireSignIn() && !AppSession.appSession().hasLogin()) {
            actionByNotSignIn();
            return;
        }
        onItemViewClick(target);
    }

    protected void onItemViewClick(Object target) {
        // Only Module and Link targets are handled; a target of any other type does nothing.
        if (target instanceof Module) {
            launchModule((Module)target);
        } else if (target instanceof Link){
            launchLink((Link)target);
        }
    }

    private void launchModule(Module module) {
        Context context = getContext();
        // Modules can only be opened from HomeActivity; in any other context the tap is dropped.
        if (context instanceof HomeActivity) {
            ((HomeActivity)context).launchModule(module);
        }
    }

    private void launchLink(Link link) {
        Context context = getContext();
        // Starting the link's target needs an Activity context; with any other context the tap is
        // dropped.
        if (context instanceof Activity) {
            context.startActivity(link.getTarget());
        }
    }

    protected abstract boolean requireSignIn();

    /**
     * Empty by default, so a tile that requires sign-in ignores taps from signed-out users unless
     * the subclass overrides this.
     */
    protected void actionByNotSignIn() {

    }

    @Override
    public void onBind(Tile viewModel) {
        mTile = viewModel;
        showTile();
    }

    protected abstract void showTile();
}
