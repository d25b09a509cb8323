/*
 * Abstract fragment that hosts a map fragment in a child container and keeps a set of layers, each
 * of which gets a renderer bound to the map. onCreate reads an optional Filter from the arguments
 * and fills a LayerManager from createLayers. onViewCreated registers a FragmentLifecycle on the
 * child manager and commits the map fragment under MAP_FRAGMENT_TAG. When that child starts,
 * onMapFragmentStarted runs with its measured size. onMapReady stores the map and hands renderers
 * to the layers, while addLayer and removeLayer keep later layer changes in step with the map.
 */
package arch.maps.utils.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import arch.map.kml.data.Filter;
import arch.maps.utils.Layer;
import arch.maps.utils.LayerManager;
import arch.maps.utils.R;
import arch.maps.utils.Renderer;

public abstract class MapLayerFragment<MP, MK, PL, PG, GO, MapFR>
        extends Fragment implements FragmentLifecycle.Callback {

    /**
     * The same tag is used when committing the map fragment and when picking it out of the
     * lifecycle events, so the two must match.
     */
    public static final String MAP_FRAGMENT_TAG = "mapFragmentTag";

    private static final String ARG_FILTER = "fragment.arg.filter";

    public interface OnMapListener<T> {
        void onMapAsyncReady(@NonNull T map);
    }

    private LayerManager mLayerManager;
    private FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycle;
    private OnMapListener<MP> mMapListener;
    private Filter mFilter;
    private MP mMap;

    /**
     * Pairs with argumentsFilter through ARG_FILTER, so a fragment given this bundle reads the
     * filter back in onCreate.
     */
    protected static Bundle createBundle(Filter filter) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_FILTER, filter);
        return bundle;
    }

    private static Filter argumentsFilter(Bundle args) {
        return args.getParcelable(ARG_FILTER);
    }

    public void setMapListener(OnMapListener<MP> listener) {
        mMapListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the filter stays null.
        if (args != null) {
            mFilter = argumentsFilter(args);
        }

        // The layer methods below all use this manager, so calling them before onCreate throws a
        // NullPointerException.
        mLayerManager = new LayerManager();
        mLayerManager.addLayers(createLayers());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view can be created again for the same fragment, so the previous callback is dropped
        // first; otherwise each child event would be reported twice.
        if (mFragmentLifecycle != null) {
            getChildFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifecycle);
        }
        mFragmentLifecycle = new FragmentLifecycle(this);
        // The second argument is true, so fragments nested inside child fragments are reported as
        // well.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(mFragmentLifecycle, true);

        // A null map fragment leaves the container empty; replace swaps out any map fragment from
        // an earlier view.
        MapFR mapFragment = createMapFragment();
        if (mapFragment != null) {
            int id = R.id.map_container;
            getChildFragmentManager().beginTransaction()
                    .replace(id, (Fragment) mapFragment, MAP_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifecycle);
        super.onDestroy();
    }

    @Override
    public void onFragmentLifecycleCallback(@FragmentLifecycle.Lifecycle int lifecycle, Fragment f) {
        // Only the Started event is acted on; all others fall through unused.
        switch (lifecycle) {
            case FragmentLifecycle.Lifecycle.Started:
                if (MAP_FRAGMENT_TAG.equals(f.getTag())) {
                    // Posting to the view's queue defers the call until after layout, when the
                    // measured width and height are set; at Started they can still be zero. This
                    // assumes the map fragment has a view.
                    f.getView().post(() -> onMapFragmentStarted((MapFR) f, f.getView().getMeasuredWidth(),
                            f.getView().getMeasuredHeight()));
                }
        }
    }

    protected abstract int getFragmentLayout();

    protected abstract MapFR createMapFragment();

    protected abstract void onMapFragmentStarted(MapFR mapFragment, int width, int height);

    /**
     * Only layers without a renderer get one, unless the map object has changed, so a second call
     * with the same map does not replace renderers that already exist.
     */
    protected void onMapReady(MP map, int width, int height) {
        // Compares references, not contents. The first call sees mMap null, so every layer gets a
        // renderer; a later call with the same map object only fills layers that lack one.
        boolean mapChanged = mMap != map;
        mMap = map;
        // The listener hears about the map before any layer renderer is created.
        if (mMapListener != null) {
            mMapListener.onMapAsyncReady(map);
        }
        for (Layer layer : mLayerManager.getLayers()) {
            if (mapChanged || !layer.hasRenderer()) {
                layer.storeRenderer(createRenderer(layer.getLayerId(), map, getActivity()));
            }
        }
    }

    protected abstract Renderer<MP, MK, PL, PG, GO, ?> createRenderer(String layerId, MP map, FragmentActivity activity);

    protected abstract void setMyLocationVisible(MP map, boolean visible);

    public abstract void moveMapCameraTo(MP map, Location location);

    protected abstract Iterable<Layer> createLayers();

    protected boolean hasLayer(String layerId) {
        return mLayerManager.getLayer(layerId) != null;
    }

    protected Layer findLayer(String layerId) {
        return mLayerManager.getLayer(layerId);
    }

    /**
     * If the map is already there and the fragment is attached, the layer is drawn at once;
     * otherwise it has no renderer and gets one on the next onMapReady.
     */
    protected void addLayer(Layer layer) {
        mLayerManager.addLayer(layer);
        if (mMap != null && getActivity() != null) {
            layer.storeRenderer(createRenderer(layer.getLayerId(), mMap, getActivity()));
        }
    }

    protected void removeLayer(String layerId) {
        Layer layer = mLayerManager.getLayer(layerId);
        if (layer != null) {
            // The layer clears its map objects while still held by the manager, then is dropped
            // from it.
            layer.removeFromMap();
            mLayerManager.removeLayer(layer);
        }
    }

    protected void moveToLayer(String layerId) {
        Layer layer = mLayerManager.getLayer(layerId);
        if (layer != null) {
            layer.moveMapCamera();
        }
    }

    protected Iterable<Layer> getLayers() {
        return mLayerManager.getLayers();
    }

    protected boolean isLayerVisible(String layerId) {
        Layer layer = mLayerManager.getLayer(layerId);
        // An unknown layer id reads as not visible.
        return layer != null ? layer.isVisible() : false;
    }

    protected void setLayerVisible(String layerId, boolean visible) {
        Layer layer = mLayerManager.getLayer(layerId);
        if (layer != null) {
            layer.setVisible(visible);
        }
    }

    public void setMyLocationEnable(boolean value) {
        // mMap is null until onMapReady has run, and is passed on as it is.
        setMyLocationVisible(mMap, value);
    }

    public MP getMap() {
        return mMap;
    }

    public abstract void moveMapCameraScroll(MP map, float x, float y, int duration);
}
