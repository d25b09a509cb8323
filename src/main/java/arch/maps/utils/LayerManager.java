/*
 * Keeps layers in a HashMap keyed by layer id, and looks up and removes them by that id.
 */
package arch.maps.utils;

import arch.component.logger.MobileLog;

import java.util.HashMap;

/**
 * Administra los Layers de un Mapa
 *
 */
public class LayerManager {

    private static final String TAG = "LayerManager";

    private HashMap<String, Layer> mLayersMap;

    public LayerManager() {
        mLayersMap = new HashMap<>();
    }

    public void addLayers(Iterable<Layer> layers) {
        // Unlike addLayer, this replaces any layer already stored under the same id.
        for (Layer layer : layers) {
            MobileLog.d(LayerManager.class, TAG + " addLayer " + layer);
            mLayersMap.put(layer.getLayerId(), layer);
        }
    }

    public void addLayer(Layer layer) {
        // The first layer for an id is kept, and later ones with that id are ignored.
        if (!mLayersMap.containsKey(layer.getLayerId())) {
            mLayersMap.put(layer.getLayerId(), layer);
        }
    }

    public Layer getLayer(String layerId) {
        return mLayersMap.get(layerId);
    }

    public Iterable<Layer> getLayers() {
        // A live view of the map's values, so it reflects later adds and removes.
        return mLayersMap.values();
    }

    public void removeLayer(Layer layer) {
        mLayersMap.remove(layer.getLayerId());
    }

}
