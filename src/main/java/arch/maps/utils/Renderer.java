/*
 * Base for drawing a layer's data of type LD on a map object of type MP, with abstract hooks to
 * store, add, remove and show that data. The first constructor also creates a BitmapCache that
 * reports each finished image load back to this renderer through onHrefDownloaded.
 */
package arch.maps.utils;

import androidx.fragment.app.FragmentActivity;

import arch.map.kml.data.Feature;
import arch.maps.utils.cache.BitmapCache;
import arch.maps.utils.ui.DensityUi;

import java.util.HashMap;

public abstract class Renderer<MP, MK, PL, PG, GO, LD> implements BitmapCache.DownloadListener {

    private MP mMap;

    private FragmentActivity mActivity;

    private BitmapCache mBitmapCache;

    /**
     * Set only through setLayerVisibility, and kept apart from what isLayerVisible reports.
     */
    private boolean mLayerOnMap;

    public Renderer(MP map, FragmentActivity activity) {
        mMap = map;
        mActivity = activity;
        mLayerOnMap = false;
        mBitmapCache = new BitmapCache(activity, this);
    }

    public Renderer(MP map, HashMap<? extends Feature, Object> pointStyles) {
        this.mMap = map;
    }

    public MP getMap() {
        return mMap;
    }

    protected void setLayerVisibility(boolean visible) {
        mLayerOnMap = visible;
    }

    protected float dip2px(float dip) {
        // Values below 1 are raised to 1 before conversion, so 0.5 dip converts as 1 dip.
        return DensityUi.dip2px(mActivity, dip < 1? 1: dip);
    }

    public BitmapCache getImagesCache() {
        return mBitmapCache;
    }

    public boolean isLayerOnMap() {
        return mLayerOnMap;
    }

    public void moveCamera() { }

    public abstract void setLayerVisible(boolean visible);
    public abstract boolean isLayerVisible();

    public abstract void storeLayerData(LD layerData);

    public abstract void addLayerToMap();

    public abstract void removeLayerFromMap();

    /**
     * Empty by default. A subclass can override it to use the image, which
     * getImagesCache().get(url) then returns.
     */
    @Override
    public void onHrefDownloaded(String url, int type) { }

}
