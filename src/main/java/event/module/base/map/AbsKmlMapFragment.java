/*
 * Map fragment that manages KML layers and a status view shown over them. addKmlLayer builds a
 * KmlMapLayer that starts its download at once and reports back through onKmlResLoaded. That
 * callback either hides the status view or shows an error whose retry re-runs that layer's
 * download. switchLayer and hideOtherLayers change visibility among the added layers by id. Every
 * method here uses the status view, so onViewCreated must have bound it first.
 */
package event.module.base.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import arch.map.kml.data.Filter;
import arch.map.kml.pub.KmlContext;
import arch.maps.utils.Layer;
import arch.maps.utils.ui.MapLayerFragment;

import java.util.ArrayList;

public abstract class AbsKmlMapFragment<MP, MK, PL, PG, GO, MapFR> extends MapLayerFragment<MP, MK, PL, PG, GO, MapFR> implements KmlMapLayer.KmlResListener {

    private KmlFileResultsView mKmlResultsView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mKmlResultsView = view.findViewById(R.id.view_kml_results);
        mKmlResultsView.startLoading();
    }

    @Override
    protected Iterable<Layer> createLayers() {
        return new ArrayList<>();
    }

    public void addKmlLayer(String resId, String kmlUrl, String kmlPath, String kmlName, boolean kmz,
                            boolean kmlUpload, Filter filter, KmlContext.KmlFileAction kmlAction) {
        addKmlLayer(resId, kmlUrl, kmlPath, kmlName, kmz, kmlUpload, filter, null, kmlAction);
    }

    public void addKmlLayer(String resId, String kmlUrl, String kmlPath, String kmlName, boolean kmz,
                            boolean kmlUpload, Filter filter, Filter invisibleFilter,
                            KmlContext.KmlFileAction kmlAction) {
        // Only a resumed fragment resets the panel to loading; otherwise the panel keeps whatever
        // it last showed.
        if (isResumed()) {
            mKmlResultsView.startLoading();
        }
        // With no URL no layer is created, and the not-available message shows without a retry
        // button because setMessage gets no listener.
        if (TextUtils.isEmpty(kmlUrl)) {
            setNoKmlAvailable();
        } else {
            KmlMapLayer kmlInaccessibilityLayer = new KmlMapLayer(resId, filter, kmlUrl, kmlPath, kmlName, kmz, kmlUpload, this, kmlAction);
            kmlInaccessibilityLayer.setInvisibleFilter(invisibleFilter);
            super.addLayer(kmlInaccessibilityLayer);
        }
    }

    public void setNoKmlAvailable() {
        mKmlResultsView.setMessage(R.string.course_kml_not_available);
    }

    @Override
    public void onKmlResLoaded(String layerId, int code) {
        // Parsing and load errors show a download error whose retry is bound to this layer id; any
        // other code hides the status view.
        switch (code) {
            case KmlContext.RESULT_CODE_PARSING_ERROR:
            case KmlContext.RESULT_CODE_LOAD_ERROR:
                mKmlResultsView.setMessage(R.string.course_kml_download_error, v -> retryDownloadKml(layerId));
                break;
            default:
                mKmlResultsView.setVisibility(View.GONE);
                break;
        }
    }

    private void retryDownloadKml(String layerId) {
        mKmlResultsView.startLoading();
        // If no layer has this id, the panel stays in loading state and nothing is downloaded.
        KmlMapLayer kmlLayer = (KmlMapLayer) findLayer(layerId);
        if (kmlLayer != null) {
            kmlLayer.retryDownloadKml(this);
        }
    }

    public void addLayer(AbsTrackerLayer trackerLayer) {
        super.addLayer(trackerLayer);
    }

    public Layer getLayer(String layerID) {
        return findLayer(layerID);
    }

    public void switchLayer(final String layerId) {
        if (getMap() == null) return;
        for (Layer layer : getLayers()) {
            if (layerId.equals(layer.getLayerId())) {
                // The panel stays visible for the chosen layer until it has both a renderer and
                // data, as for a KML layer whose load has not yet called setData. Every other
                // layer is hidden, and layerId must not be null because equals is called on it.
                boolean hasData = layer.hasRenderer() && layer.getData() != null;
                mKmlResultsView.setVisibility(hasData ? View.GONE : View.VISIBLE);
                layer.setVisible(true);
                layer.moveMapCamera();
            } else {
                layer.setVisible(false);
            }
        }
    }

    public void hideOtherLayers(String layerId) {
        if (getLayers() != null) {
            for (Layer layer : getLayers()) {
                // Only hides the others; the layer with this id keeps its current visibility.
                if (!layerId.equals(layer.getLayerId())) {
                    layer.setVisible(false);
                }
            }
        }
    }

}
