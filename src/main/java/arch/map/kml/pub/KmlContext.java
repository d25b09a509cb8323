/*
 * Loads KML data in the background and hands the result to a listener on the Android main thread.
 * Each entry point builds a single-item Observable, from an app resource or from a file that
 * FileContext saves first, and passes it to subscribe, which maps the outcome to a result code. A
 * null listener is allowed; results are then dropped.
 */
package arch.map.kml.pub;

import android.content.Context;

import arch.component.files.FileContext;
import arch.component.logger.MobileLog;
import arch.map.kml.KmlAutoRegistry;
import arch.map.kml.KmlFile;
import arch.map.kml.KmlResource;

import java.io.File;
import java.io.FileInputStream;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KmlContext {

    /**
     * Result codes sent to KmlFileListener: success carries a non-null KmlFile, and both negative
     * codes carry null.
     */
    public static final int RESULT_CODE_SUCCESS = 0;

    public static final int RESULT_CODE_LOAD_ERROR = -1;

    /**
     * Sent when the observable fails, including exceptions thrown by a background action.
     */
    public static final int RESULT_CODE_PARSING_ERROR = -2;

    // region public methods

    public static void loadKmlResource(Context context, int resourceId, KmlFileListener kmlFileListener) {

        subscribe(createKmlFileObservable(context, resourceId), kmlFileListener);
    }

    public static void loadKmlFile(String path, String name, String url,
                                   boolean zip, KmlFileListener kmlFileListener) {

        // Passes null for the action, which is then skipped, and for the auto registry.
        loadKmlFile(path, name, url, zip, null, kmlFileListener, null);
    }

    public static void loadKmlFile(String path, String name, String url,
                                   boolean zip, KmlFileAction kmlFileAction,
                                   KmlFileListener kmlFileListener,
                                   KmlAutoRegistry kmlAutoRegistry) {

        // On success, the saved directory and kml name become the root and file to parse. On
        // failure, the listener gets RESULT_CODE_LOAD_ERROR and no observable is created.
        FileContext.save(path, name, url, zip, (result, full, directory, kml, old) -> {

            if (result) {
                subscribe(createKmlFileObservable(directory, kml, kmlFileAction, kmlAutoRegistry), kmlFileListener);
            } else {
                if (kmlFileListener != null) {
                    kmlFileListener.onKmlFile(RESULT_CODE_LOAD_ERROR, null);
                }
            }
        });
    }

    // endregion

    // region public interface

    public interface KmlFileListener {
        void onKmlFile(int resultCode, KmlFile kmlFile);
    }

    public interface KmlFileAction {
        void onKmlFileBackgroundAction(KmlFile kmlFile);
    }

    // endregion

    // region private methods

    private static void subscribe(Observable<KmlFile> kmlFileObservable, KmlFileListener kmlFileListener) {

        // The callable, meaning the parse and any action, runs on a new thread. Every Observer
        // callback is delivered on the main thread, so mKmlFile and the listener are only touched
        // there.
        kmlFileObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<KmlFile>() {

                    // fromCallable emits at most one item, so this stays null when the callable
                    // throws.
                    private KmlFile mKmlFile;

                    @Override
                    public void onCompleted() {
                        postKmlFile();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MobileLog.e("MAP-KML", "SubscribeKmlException", e);
                        // RxJava calls only one of onCompleted or onError, so the listener is told
                        // exactly once.
                        postKmlFile();
                    }

                    @Override
                    public void onNext(KmlFile kmlFile) {
                        mKmlFile = kmlFile;
                    }

                    private void postKmlFile() {
                        if (kmlFileListener != null) {
                            if (mKmlFile != null) {
                                kmlFileListener.onKmlFile(RESULT_CODE_SUCCESS, mKmlFile);
                            } else {
                                kmlFileListener.onKmlFile(RESULT_CODE_PARSING_ERROR, null);
                            }
                        }
                    }
                });
    }

    private static Observable<KmlFile> createKmlFileObservable(Context context, int resourceId) {

        return Observable.fromCallable(() -> new KmlResource(context, resourceId));
    }

    private static Observable<KmlFile> createKmlFileObservable(String root, String file) {

        return createKmlFileObservable(root, file, null, null);
    }

    private static Observable<KmlFile> createKmlFileObservable(String root, String file,
                                                               KmlFileAction action, KmlAutoRegistry autoRegistry) {

        return Observable.fromCallable(() -> {

            File kmz = FileContext.getFile(root, file);

            // Exceptions from getFile, the stream or the parse reach onError and are reported as
            // RESULT_CODE_PARSING_ERROR.
            KmlFile kmlFile = new KmlFile(new FileInputStream(kmz), root, autoRegistry);

            if (action != null) {
                // Runs on the background thread after parsing and before the item is emitted. A
                // throw here discards the parsed file.
                action.onKmlFileBackgroundAction(kmlFile);
            }

            return kmlFile;
        });
    }

    // endregion
}
