/*
 * Drives a single event row: while subscribed, it turns the row's favorite toggles into server
 * requests and shows the resulting state on the view. subscribe must be called after a view is
 * attached, because it returns without subscribing when getView is null. unsubscribe releases what
 * subscribe set up. EventListActivity also reads EVENT_TYPE_AT to send AT events to a browser.
 */
package com.pelvivio.endurance.spectatorapp.model.singleapp;

import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.BaseModelViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventFavorRequest;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Event list item presenter
 */
public class EventListItemPresenter
    extends BaseModelViewPresenter<Event, EventContract.ListItemView>
    implements EventContract.ListItemPresenter
{

    private static final String TAG = "EventListItemPresenter";

    public static final String EVENT_TYPE_AT = "AT";


    /**
     * Holds the subscriptions made in subscribe so unsubscribe can release them together.
     */
    private CompositeSubscription mSubscription;

    @Override
    public void subscribe()
    {
        final EventContract.ListItemView view = getView();
        if ( view == null )
            return;

        mSubscription = new CompositeSubscription();

        // flatMap lets requests from quick toggles overlap. Each result is already the state to
        // show, and it is written to the Event and then shown on the main thread.
        Subscription sbs = view
                        .favorChecks()
                        .flatMap( favor -> setRemoteFavorite(favor) )
                        .doOnNext(favor -> {
                            final Event event = getData();
                            if (event != null)
                                event.setFavorite(favor);
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                view::showFavorite,
                                e ->
                                Log.d(TAG, "Set favorite error", e) );
        mSubscription.add(sbs);

        // Clicks are subscribed without a handler. The subscription is kept only so that
        // unsubscribe releases it.
        sbs = view.clicks().subscribe();

        mSubscription.add(sbs);
    }

    /**
     * Resolves to the state to show: the requested value on success, its inverse on any request
     * error, and false when there is no event or its id is not positive. For example, a failed
     * request to favor yields false, which unchecks the row again.
     */
    private Observable<Boolean> setRemoteFavorite(boolean favor)
    {
        final Event event = getData();
        if (event == null)
            return Observable.just(false);
        final long eventId = event.getEventId();
        if (eventId <= 0) {
            return Observable.just(false);
        }

        final EventFavorRequest favorRequest = new EventFavorRequest(ConfigurationManager.loadDeviceAppUuid(), favor);

        return EventService.setFavorite(String.valueOf(eventId), favorRequest)
                .map(v -> favor)
                .onErrorReturn(e -> {
                    // revert the event property
                    return !favor;
                });
    }

    @Override
    public void unsubscribe()
    {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

}
