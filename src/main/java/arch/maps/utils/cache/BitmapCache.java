/*
 * Loads marker and ground overlay images from web urls, Base64 strings or files under a KML
 * folder, and keeps the bitmaps in an LRU cache keyed by the url string. A load starts only for a
 * url that is not cached. Base64 images are decoded at once, while web and file images arrive
 * through PicassoFactory callbacks. Each successful load stores the bitmap first and then notifies
 * the DownloadListener with the url and type, so get returns the bitmap by then.
 */
package arch.maps.utils.cache;

import android.graphics.Bitmap;
import android.webkit.URLUtil;

import androidx.collection.LruCache;
import androidx.fragment.app.FragmentActivity;

import arch.component.files.FileContext;
import arch.component.files.bitmap.Base64Bitmap;
import arch.component.files.picasso.PicassoFactory;
import arch.component.logger.MobileLog;
import arch.maps.utils.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BitmapCache {

    /**
     * LruCache counts entries by default, so at most 50 bitmaps are kept, least recently used
     * evicted first.
     */
    private static final int LRU_CACHE_SIZE = 50;

    /**
     * Load types: they choose the PicassoFactory sizing and are passed back in onHrefDownloaded.
     */
    public static final int URL_MARKER = 0;
    public static final int URL_GROUND_OVERLAY = 1;

    private final LruCache<String, Bitmap> mImagesCache;

    private final ArrayList<String> mImageUrls;

    private PicassoFactory mPicassoFactory;

    private DownloadListener mDownloadListener;

    private float mMarkerIconSize;

    private int mMarkerIconMaxSize;

    public BitmapCache(FragmentActivity activity, DownloadListener downloadListener) {
        mMarkerIconSize = activity.getResources().getDimension(R.dimen.map_icon_marker_size);
        mMarkerIconMaxSize = (int) activity.getResources().getDimension(R.dimen.map_icon_marker_max_size);

        mPicassoFactory = PicassoFactory.create(activity);

        mImageUrls = new ArrayList<>();

        mDownloadListener = downloadListener;

        mImagesCache = new LruCache<>(LRU_CACHE_SIZE);
    }

    private void putImagesCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mImagesCache.put(url, bitmap);
        }
    }

    public void putMarkerUrl(String path, String url) {
        // Markers are limited by the marker max size dimension, while ground overlays pass 0. Both
        // public entry points pass no BitmapDownloadListener, so results reach only the
        // DownloadListener.
        put(path, url, URL_MARKER, mMarkerIconMaxSize, null);
    }

    public void putGroundOverlayUrl(String path, String url) {
        put(path, url, URL_GROUND_OVERLAY, 0,null);
    }

    /**
     * Null for a null url (a placemark without icon keeps the default marker): LruCache takes no
     * null key.
     */
    public Bitmap get(String url) {
        return url != null ? mImagesCache.get(url) : null;
    }

    private void put(String path, String url, int type, int maxSize, BitmapDownloadListener listener) {

        // A null url does nothing, and a url that is already cached is not loaded again.
        if (url != null) {

            Bitmap layerIcon = mImagesCache.get(url);

            if (layerIcon == null) {
                if (mImageUrls.contains(url)) {
                    return;
                }

                // A valid web url is checked first, then a Base64 image. Anything else is treated
                // as a file path.
                if (URLUtil.isValidUrl(url)) {

                    getPicassoRun(url, type, maxSize, listener);

                } else if (Base64Bitmap.isBase64Image(url)) {
                    // Decoded synchronously at the marker icon size for either type, so the
                    // DownloadListener is notified before put returns.
                    Bitmap bitmap = Base64Bitmap.convertBase64Image(url, mMarkerIconSize);
                    if (bitmap != null) {
                        putImagesCache(url, bitmap);
                        onImgDownloaded(url, type);
                        if (listener != null) {
                            listener.onBitmapLoaded(bitmap, url);
                        }
                    }
                } else {

                    // A file image path is relative to the KML's folder, which lies in the app
                    // data dir. The image is cached under its url, as the renderer looks it up.
                    try {
                        // With a path, FileContext resolves the url under it and can throw
                        // IOException. Without a path, the url is used as a file path. A failure
                        // is only logged.
                        File file = path != null ? FileContext.getFile(path, url) : new File(url);
                        getPicassoFileRun(url, file, type, maxSize, listener);
                    } catch (IOException e) {
                        MobileLog.e(BitmapCache.class, "IOException|" + url, e);
                    }
                }
            }
        }
    }

    private void getPicassoRun(String url, int type, int maxSize, BitmapDownloadListener listener) {

        PicassoFactory.BitmapListener callback = bitmap -> {

            // A null bitmap leaves the cache unchanged and notifies no one, so a later put of the
            // same url tries again.
            if (bitmap != null) {
                putImagesCache(url, bitmap);
                onImgDownloaded(url, type);
                if (listener != null) {
                    listener.onBitmapLoaded(bitmap, url);
                }
            }
        };

        final int iconSize = (int) mMarkerIconSize;

        if (type == URL_MARKER) {
            mPicassoFactory.load(url, iconSize, maxSize, callback);
        } else if (URL_GROUND_OVERLAY == type) {
            mPicassoFactory.load(url, iconSize, maxSize, callback);
        } else {
            mPicassoFactory.load(url, callback);
        }
    }

    private void getPicassoFileRun(String url, File file, int type, int maxSize, BitmapDownloadListener listener) {

        PicassoFactory.BitmapListener callback = bitmap -> {

            if (bitmap != null) {
                putImagesCache(url, bitmap);
                onImgDownloaded(url, type);
                if (listener != null) {
                    listener.onBitmapLoaded(bitmap, url);
                }
            }
        };

        final int iconSize = (int) mMarkerIconSize;

        if (type == URL_MARKER) {
            // File markers get only the max size, while ground overlays also get the marker icon
            // size.
            mPicassoFactory.loadFile(file, maxSize, callback);
        } else if (URL_GROUND_OVERLAY == type) {
            mPicassoFactory.loadFile(file, iconSize, maxSize, callback);
        } else {
            mPicassoFactory.loadFile(file, callback);
        }
    }

    private void onImgDownloaded(String url, int type) {
        // Any other type value is not reported; the shown callers pass one of the two constants.
        if (URL_GROUND_OVERLAY == type || type == URL_MARKER) {
            mDownloadListener.onHrefDownloaded(url, type);
        }
    }

    public interface DownloadListener {
        void onHrefDownloaded(String url, int type);
    }

}
