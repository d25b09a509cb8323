/*
 * Filters events by name for a search screen. The constructor starts a single load of all events.
 * Its onNext caches the list, and its onCompleted or onError marks the list as loaded and replays
 * the last query typed. Each non-empty query then runs a case-insensitive substring filter over
 * the cached list on a new thread and gives the matches, or a no-results state, to the view on the
 * main thread. An empty query shows the initial results instead.
 */
package com.pelvivio.endurance.spectatorapp.presenter;

import android.text.TextUtils;
import android.util.Log;

import arch.pelvirel.mvp.Presenter;

import com.pelvivio.endurance.spectatorapp.contract.EventSearchContracts;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.EventRepository;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EventSearchPresenter extends Presenter<EventSearchContracts.View> implements EventSearchContracts.Presenter {
    private static final String TAG = EventSearchPresenter.class.getSimpleName();
    private List<Event> mEventList;
    private Subscription mQuerySubscription;
    /**
     * Set once loading completes or fails; searches typed before that are deferred and replayed from
     * onCompleted or onError.
     */
    private boolean mListLoaded = false;
    private String mQuery;

    public EventSearchPresenter() {
        // Loading starts at construction, before any view is attached, so the list may already be
        // cached when the first search arrives.
        loadAllEvents();
    }

    private void loadAllEvents() {
        // No schedulers are set on this chain, so these callbacks run on whatever thread the
        // repository's observable emits on.
        getEventList().subscribe(new Observer<List<Event>>() {

            @Override
            public void onCompleted() {
                mListLoaded = true;
                if (!TextUtils.isEmpty(mQuery)) {
                    searchEvents(mQuery);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "LoadAllEventsException", e);
                // A failed load still counts as loaded, so a deferred query runs anyway. With
                // mEventList still null, the filter returns an empty list and the view shows no
                // results.
                mListLoaded = true;
                if (!TextUtils.isEmpty(mQuery)) {
                    searchEvents(mQuery);
                }
            }

            @Override
            public void onNext(List<Event> events) {
                mEventList = events;
            }
        });
    }

    @Override
    public void searchEvents(String query) {
        // The query is stored before the loaded check, so the text replayed after loading is
        // always the latest one typed.
        mQuery = query;
        if (TextUtils.isEmpty(mQuery)) {
            if (isViewSafe()) {
                getView().showInitResults();
            }
        } else {
            synchronized (this) {
                if (mListLoaded) {
                    eventsByQuery();
                }
            }
        }
    }

    private void eventsByQuery() {
        // Each search cancels the previous one before replacing this field, so only the last
        // subscription remains to be cancelled in onDestroy.
        if (mQuerySubscription != null && !mQuerySubscription.isUnsubscribed()) {
            mQuerySubscription.unsubscribe();
        }
        // The cached list and the query are captured as arguments at this moment. onNext, however,
        // passes the field mQuery to the view as it is when the results are delivered.
        mQuerySubscription = getEventListByQuery(mEventList, mQuery)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<List<Event>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "QueryEventsException", e);
                            }

                            @Override
                            public void onNext(List<Event> events) {
                                if (isViewSafe()) {
                                    // An empty match list is shown as a no-results state rather
                                    // than an empty result list.
                                    if (!events.isEmpty()) {
                                        getView().showEventResults(mQuery, events);
                                    } else {
                                        getView().showNoResults();
                                    }

                                }
                            }
                        }
                );
    }

    private Observable<List<Event>> getEventList() {
        return EventRepository.getInstance().getList();
    }

    private Observable<List<Event>> getEventListByQuery(List<Event> events, String query) {
        // fromCallable defers the filtering until subscription, so it runs on the new thread
        // chosen by subscribeOn. Both sides are lower-cased, so the query "RUN" matches an event
        // named "Fun Run". Events with null names are skipped.
        return Observable.fromCallable(() -> {
            List<Event> evts = new ArrayList<>();
            if (events != null) {
                for (Event event : events) {
                    if (event.getName() != null && event.getName().toLowerCase().contains(query.toLowerCase()))
                        evts.add(event);
                }
            }

            return evts;
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending search stops its result from being posted to a view that is being
        // destroyed.
        if (mQuerySubscription != null && !mQuerySubscription.isUnsubscribed()) {
            mQuerySubscription.unsubscribe();
        }
        mQuerySubscription = null;
    }

    @Override
    protected void onViewSafe() {

    }

    @Override
    protected void onCreated() {

    }
}
