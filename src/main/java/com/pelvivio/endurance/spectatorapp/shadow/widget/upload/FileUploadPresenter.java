/*
 * Uploads a file through EventService.uploadPhoto and reports progress to the bound view, acting
 * as its own RxJava observer. The work runs on a new thread while callbacks arrive on the main
 * thread. bindView swaps the view and drops any running subscription. The content type comes from
 * the file extension.
 */
package com.pelvivio.endurance.spectatorapp.shadow.widget.upload;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.pelvivio.endurance.spectatorapp.model.event.EventService;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileUploadPresenter implements FileUploaderContract.Presenter, Observer<Boolean> {
    private static final String TAG = FileUploadPresenter.class.getSimpleName();

    private FileUploaderContract.View view;
    private Subscription mUploadSubs;

    @Override
    public void bindView(FileUploaderContract.View view) {
        this.view = view;
        // Unsubscribing keeps callbacks from an earlier upload from reaching the newly bound view.
        if (mUploadSubs != null && !mUploadSubs.isUnsubscribed()) {
            mUploadSubs.unsubscribe();
        }

        mUploadSubs = null;
    }

    @Override
    public void uploadFile(File file, String eventId, String participantId, String description) {
        Log.d(TAG, "start upload file, eventId: " + eventId
                + ", participantId: " + participantId
                + ", description: " + description);

        if (view != null) {
            view.start();
        }

        Observable<Boolean> observable = EventService.uploadPhoto(file,
                getContentType(file),
                participantId, eventId, description);

        // The subscription is kept so a later bindView can cancel it.
        mUploadSubs = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    /**
     * For example, photo.jpg gives the extension jpg, which MimeTypeMap maps to image/jpeg; an
     * extension it does not know yields null.
     */
    private String getContentType(File file) {
        String url = Uri.fromFile(file).toString();

        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }

    @Override
    public void onCompleted() {
        Log.d(TAG, "onComplete");

        // Called on completion whatever Boolean onNext received.
        if (view != null) {
            view.complete();
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError", e);

        if (view != null) {
            // The message is empty; the details go only to the log.
            view.showErrorMessage("");
        }
    }

    @Override
    public void onNext(Boolean aBoolean) {
        // The value is only logged; success is signalled through onCompleted.
        Log.d(TAG, "onNext " + aBoolean);
    }
}
