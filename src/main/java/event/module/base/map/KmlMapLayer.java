/*
 * KML map layer that loads its own data when constructed, either from a URL into a cache folder or
 * from an app resource. It reports the result code to a KmlResListener. The download arguments are
 * kept in fields so retryDownloadKml can repeat the same request. On completion the callback sets
 * the layer data to the loaded file and then notifies the listener with this layer's id.
 */
package event.module.base.map;

import android.app.Application;

import arch.map.kml.data.Filter;
import arch.map.kml.pub.KmlContext;
import arch.maps.utils.kml.KmlLayer;

public class KmlMapLayer extends KmlLayer {

    private boolean mKmlUpload;
    private String mKmlPath;
    private String mKmlFileName;
    private String mKmlUrl;
    private KmlContext.KmlFileAction mKmlAction;
    private boolean mKmz;

    public KmlMapLayer(String layerId, Filter filter, String kmlUrl, String kmlCacheFolder, String kmlFileName, boolean kmz,
                       boolean kmlUpload, KmlResListener listener,
                       KmlContext.KmlFileAction kmlAction) {
        super(layerId, filter);
        mKmlAction = kmlAction;
        mKmlUrl = kmlUrl;
        mKmlPath = kmlCacheFolder;
        mKmlFileName = kmlFileName;
        mKmz = kmz;
        mKmlUpload = kmlUpload;
        downloadKml(kmlUrl, kmlCacheFolder, kmlFileName, kmz, kmlUpload, listener, kmlAction);
    }

    public KmlMapLayer(Application application, String layerId, Filter filter, int kmlResId, final KmlResListener listener) {
        super(layerId, filter);
        // Data is set before the listener runs, so a listener that reads getData sees the new
        // result.
        KmlContext.loadKmlResource(application.getApplicationContext(), kmlResId, ((code, kmlFile) -> {
            setData(kmlFile);
            listener.onKmlResLoaded(getLayerId(), code);
        }));
    }

    public void retryDownloadKml(KmlResListener listener) {
        downloadKml(mKmlUrl, mKmlPath, mKmlFileName, mKmz, mKmlUpload, listener, mKmlAction);
    }

    public void downloadKml(String kmlUrl, String kmlCacheFolder, String kmlFileName, boolean kmz, boolean kmlUpload, final KmlResListener listener) {
        // This overload passes a null action, which also replaces the stored action that later
        // retries use.
        downloadKml(kmlUrl, kmlCacheFolder, kmlFileName, kmz, kmlUpload, listener, null);
    }

    public void downloadKml(String kmlUrl, String kmlCacheFolder, String kmlFileName, boolean kmz, boolean kmlUpload, final KmlResListener listener,
                            KmlContext.KmlFileAction kmlAction) {
        if (mKmlAction != kmlAction) {
            mKmlAction = kmlAction;
        }
        KmlAutoPointsRegistry registry = null;
        // The registry is built only for upload layers; otherwise null reaches loadKmlFile.
        if (kmlUpload) {
            registry = new KmlAutoPointsRegistry();
        }
        KmlContext.loadKmlFile(kmlCacheFolder, kmlFileName, kmlUrl, kmz, mKmlAction, (code, kmlFile) -> {
            setData(kmlFile);
            listener.onKmlResLoaded(getLayerId(), code);
        }, registry);
    }

    public interface KmlResListener {
        void onKmlResLoaded(String layerId, int code);
    }

}
