/*
 * Fetches photo pages for one event from EventService. Paging uses a last-photo-id cursor, not the
 * page number. The request runs on a new thread, and results come back on the Android main thread
 * to the pagination listener, tagged with the page number that was asked for.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo;

import arch.widget.pagination.PaginationLoader;

import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoPaginationLoader implements PaginationLoader<PhotoEntity> {

    private String mEventId;
    /**
     * Cursor sent to the service. It is null until setLastPhotoId is called, and loadPage never
     * changes it, so the caller must move it forward between pages.
     */
    private String mLastPhotoId;

    public PhotoPaginationLoader(String eventId) {
        mEventId = eventId;
    }

    public void setLastPhotoId(String photoId) {
        mLastPhotoId = photoId;
    }

    @Override
    public void loadPage(int page, int pageSize, PaginationLoaderListener<PhotoEntity> callbackListener) {
        // The page argument is not sent to the service; only pageSize and the cursor shape the
        // request, and page is simply echoed back in the callbacks.
        EventService.getPhotos(mEventId, pageSize, mLastPhotoId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PhotoEntity>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error is reported as a failure of the page that was asked for.
                        callbackListener.onPageLoadFailed(page);
                    }

                    @Override
                    public void onNext(List<PhotoEntity> photos) {
                        // Each list the service emits is delivered as that page's content.
                        callbackListener.onPageLoaded(page, photos);
                    }
                });
    }
}
