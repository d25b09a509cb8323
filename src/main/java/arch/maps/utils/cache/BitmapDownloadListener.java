package arch.maps.utils.cache;

import android.graphics.Bitmap;

public interface BitmapDownloadListener {

    /**
     * src is the cache key the bitmap was stored under: the url.
     */
    void onBitmapLoaded(Bitmap thumb, String src);

}
