/*
 * Holds one piece of renderable data and a Renderer for a layer with a string id, and forwards
 * visibility, camera and removal calls to the renderer once it exists. Data and renderer may
 * arrive in either order. Whichever setter fills the second slot pushes the data to the renderer
 * and adds the layer to the map.
 */
package arch.maps.utils;

import arch.component.logger.MobileLog;

/**
 * Representa un layer generico para renderizar en el mapa;
 * envia sus datos al Renderer para que los grafique.
 *
 */
public abstract class Layer<T> {

    private final String mLayerId;
    private T mData; // Data renderizable
    private Renderer mRenderer; // Renderer concreto
    /**
     * Cleared after its first notification, so it fires only once even if data or renderer are set
     * again.
     */
    private LayerListener mLayerListener;

    public Layer(String layerId) {
        mLayerId = layerId;
    }

    public void setLayerListener(LayerListener layerListener) {
        mLayerListener = layerListener;
    }

    protected void setData(T data) {
        mData = data;
        onDataAndRendererReady();
    }

    public T getData() {
        return mData;
    }

    public boolean hasRenderer() {
        return mRenderer != null;
    }

    public void storeRenderer(Renderer renderer) {
        mRenderer = renderer;
        onDataAndRendererReady();
    }

    public void removeFromMap() {
        if (mRenderer != null) {
            mRenderer.removeLayerFromMap();
        }
    }

    public void moveMapCamera() {
        if (mRenderer != null) {
            mRenderer.moveCamera();
        }
    }

    public boolean isVisible() {
        return (mRenderer != null && mRenderer.isLayerVisible());
    }

    public void setVisible(boolean visible) {
        // Without a renderer the call is dropped, so visibility set before storeRenderer is not
        // kept.
        if (mRenderer != null) {
            mRenderer.setLayerVisible(visible);
        }
    }

    public final String getLayerId() {
        return mLayerId;
    }

    private void onDataAndRendererReady() {
        // True on every later setData or storeRenderer call too, so each such call stores the data
        // and adds the layer to the map again.
        if (mData != null && mRenderer != null) {
            mRenderer.storeLayerData(mData);
            mRenderer.addLayerToMap();
            if (mLayerListener != null) {
                mLayerListener.onLayerRendererFinished(getLayerId());
                mLayerListener = null;
            }
            String layerId = getLayerId();
            MobileLog.d(Layer.class, "onDataAndRendererReady layerId: " + layerId);
        }
    }

    public interface LayerListener {
        void onLayerRendererFinished(String layerId);
    }

}
