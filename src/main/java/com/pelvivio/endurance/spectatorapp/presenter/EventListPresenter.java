/*
 * Loads the event list from the shared repository on a new background thread and hands either the
 * list or an error to the view on the Android main thread. At most one fetch subscription is held
 * at a time, because each load and the destroy callback cancel the previous one first, and the
 * view is called only while it is safe to use.
 */
package com.pelvivio.endurance.spectatorapp.presenter;

import arch.pelvirel.mvp.Presenter;

import com.pelvivio.endurance.spectatorapp.contract.EventListContracts;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.EventRepository;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EventListPresenter extends Presenter<EventListContracts.View> implements EventListContracts.Presenter {

    private Subscription mEventListSubs;

    @Override
    protected void onViewSafe() {
    }

    @Override
    protected void onCreated() {
    }

    /**
     * Call from UI to load event list.
     */
    @Override
    public void load() {
        // Cancel any fetch still running, so an older result cannot arrive after a newer one and
        // the stored subscription always belongs to the latest load.
        cancelFetchEventList();
        mEventListSubs = EventRepository.getInstance()
                .getList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Event>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view may have detached while the fetch was running, so it is checked
                        // again at delivery time.
                        if (isViewSafe()) {
                            getView().onEventListError();
                        }
                    }

                    @Override
                    public void onNext(List<Event> events) {
                        if (isViewSafe()) {
                            getView().onEventList(events);
                        }
                    }
                });
    }

    private void cancelFetchEventList() {
        if (mEventListSubs != null) {
            if (!mEventListSubs.isUnsubscribed()) {
                mEventListSubs.unsubscribe();
            }
            // Clearing the field lets later calls skip the check entirely.
            mEventListSubs = null;
        }
    }

    @Override
    protected void onDestroy() {
        cancelFetchEventList();
    }
}
