package arch.maps.utils.kml;

import arch.map.kml.KmlFile;
import arch.map.kml.KmlPlacemark;
import arch.map.kml.data.Filter;
import arch.maps.utils.Layer;
import arch.maps.utils.Renderer;

/**
 * Layer for a KML file. Filters set here only reach the renderer when storeRenderer runs, so set
 * them before the renderer is stored.
 */
public class KmlLayer extends Layer<KmlFile> {

    private Filter mFilter;
    private Filter mInvisibleFilter;
    private KmlRenderer mKmlRenderer;

    public KmlLayer(String layerId) {
        this(layerId, null);
    }

    public KmlLayer(String layerId, Filter filter) {
        super(layerId);
        this.mFilter = filter;
    }

    public Filter getFilter() {
        return mFilter;
    }

    public void setInvisibleFilter(Filter invisibleFilter) {
        this.mInvisibleFilter = invisibleFilter;
    }

    @Override
    public void storeRenderer(Renderer renderer) {
        // Renderers of other types are stored by the base class but get no filters, and the filter
        // methods below then do nothing. The filters go to the renderer before the base class
        // stores it, because that can draw the layer at once when the data is already there.
        if (renderer instanceof KmlRenderer) {
            mKmlRenderer = (KmlRenderer) renderer;
            mKmlRenderer.setFilter(mFilter);
            mKmlRenderer.setInvisibleFilter(mInvisibleFilter);
        }
        super.storeRenderer(renderer);
    }

    public void setVisibleByFilter(Filter filter, boolean visible) {
        if (mKmlRenderer != null) {
            mKmlRenderer.setVisibleByFilter(filter, visible);
        }
    }

    public void moveToPlacemarkByFilter(Filter filter) {
        if (mKmlRenderer != null) {
            mKmlRenderer.moveToPlacemarkByFilter(filter);
        }
    }

    public KmlPlacemark getPlacemark(Object id) {
        // Returns null until a KmlRenderer has been stored.
        return mKmlRenderer != null ? mKmlRenderer.getPlacemark(id) : null;
    }
}
