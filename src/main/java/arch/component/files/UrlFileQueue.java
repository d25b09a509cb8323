/*
 * Runs URL downloads as tasks on a shared Hyena queue and reports each outcome to the listener
 * registered for that URL. The queue is started on the first add and stopped once every URL in the
 * cache has been marked done by a success callback. A private cache keyed by URL holds both the
 * listener and a done flag, and the results listener created in the constructor reads and updates
 * it from the task callbacks.
 */
package arch.component.files;

import arch.pelvirel.hyena.Hyena;
import arch.pelvirel.hyena.HyenaError;
import arch.pelvirel.hyena.HyenaQueue;
import arch.pelvirel.hyena.HyenaResults;
import arch.component.logger.MobileLog;

import java.util.HashMap;

class UrlFileQueue {
    /**
     * Passed to Hyena.create as the queue's pool size.
     */
    private static final int DOWNLOAD_POOL_SIZE = 2;

    private HyenaQueue mUrlFileQueue;
    private HyenaResults.Listener<UrlFileTaskResults> mResultsListener;
    private UrlFileCache mUrlFileCache;

    private boolean mStart;

    public static UrlFileQueue getDefault() {
        return UrlFileQueue.LazyLoader.SINGLETON;
    }

    private UrlFileQueue() {
        mUrlFileQueue = Hyena.create(DOWNLOAD_POOL_SIZE);
        mResultsListener = createUrlFileResultsListener();
        mUrlFileCache = new UrlFileCache();
    }

    public void addUrlFile(String path, String fileName, String url, boolean isZip, UrlFileListener listener) {
        start();

        UrlFileTask task = new UrlFileTask(path, fileName, url, isZip, mResultsListener);
        // Registering a URL again replaces its listener and resets its done flag to false.
        mUrlFileCache.setUrlFileListener(url, listener);

        mUrlFileQueue.add(task);
    }

    private HyenaResults.Listener<UrlFileTaskResults> createUrlFileResultsListener() {
        return new HyenaResults.Listener<UrlFileTaskResults>() {
            @Override
            public void onResults(UrlFileTaskResults results) {
                mUrlFileCache.updateUrlFile(results.getUrl(), true);

                UrlFileListener listener = mUrlFileCache.getUrlFileListener(results.getUrl());
                if (listener != null) {
                    listener.onUrlFileDownload(true, results.getUrl(), results.getPath(),
                            results.getFileName(), results.isZip());
                }

                // Example: URLs A and B are added, and A succeeds while B is still false, so the
                // queue keeps running; when B succeeds, every flag is true and the queue stops.
                if (mUrlFileCache.isFinished()) {
                    UrlFileQueue.this.stop();
                }
            }

            @Override
            public void onErrorResults(HyenaError error) {
                MobileLog.e(UrlFileQueue.class, "Error", error);
                // The task carried by the error is cast back to UrlFileTask to recover the URL and
                // file details for the callback.
                UrlFileTask task = (UrlFileTask)error.getTask();
                if (task != null) {
                    UrlFileListener listener = mUrlFileCache.getUrlFileListener(task.getUrl());
                    if (listener != null) {
                        listener.onUrlFileDownload(false, task.getUrl(), task.getPath(),
                                task.getFileName(), task.isZipFormat());
                    }
                }
            }
        };
    }

    private void start() {
        // The flag keeps repeated adds from starting the queue again, and lets a later add restart
        // it after a stop.
        if (!mStart) {
            MobileLog.d(UrlFileQueue.class, "Start UrlFileQueue");
            mStart = true;
            mUrlFileQueue.start();
        }
    }

    private void stop() {
        if (mStart) {
            MobileLog.d(UrlFileQueue.class, "Stop UrlFileQueue");
            mStart = false;
            mUrlFileQueue.stop();
        }
    }

    /**
     * Holder interface: SINGLETON is built on the first getDefault call, when the interface is
     * initialized.
     */
    private interface LazyLoader {
        UrlFileQueue SINGLETON = new UrlFileQueue();
    }

    private static class UrlFileCache {
        private HashMap<String, Boolean> mUrlFileCache;
        private HashMap<String, UrlFileListener> mUrlFileListenerCache;

        UrlFileCache() {
            mUrlFileCache = new HashMap<>();
            mUrlFileListenerCache = new HashMap<>();
        }

        void setUrlFileListener(String url, UrlFileListener listener) {
            mUrlFileListenerCache.put(url, listener);
            mUrlFileCache.put(url, false);
        }

        void updateUrlFile(String url, boolean success) {
            mUrlFileCache.put(url, success);
        }

        UrlFileListener getUrlFileListener(String url) {
            return mUrlFileListenerCache.get(url);
        }

        /**
         * Returns true for an empty cache; any URL still flagged false makes it false.
         */
        boolean isFinished() {
            for (String url : mUrlFileCache.keySet()) {
                if (!mUrlFileCache.get(url)) {
                    return false;
                }
            }
            return true;
        }
    }
}
