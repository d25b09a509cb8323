/*
 * Declares the paired view and presenter interfaces for the event screens: one pair for a list of
 * messages and one for a single event row. Each view is bound to its presenter type through
 * PresentableView, and each presenter to its view through ViewPresenter. The row view reports user
 * input as Rx streams and takes display calls back, which is how EventListItemPresenter drives it.
 */
package com.pelvivio.endurance.spectatorapp.model.singleapp;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.ViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.common.view.PresentableView;
import com.pelvivio.endurance.spectatorapp.model.common.view.ProgressModelView;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

import java.util.List;

import rx.Observable;

/**
 * Event contract.
 */
public interface EventContract
{
    // event list

    /**
     * List view.
     */
    interface ListView
        extends PresentableView<ListPresenter>,
            ProgressModelView<List<Message>>
    {

        void showMessages(final List<Message> pMessages);

        void updateUnreadCount();

    }

    /**
     * List presenter.
     */
    interface ListPresenter
        extends ViewPresenter<ListView>
    {

        List<Message> getMessages();

    }

    // event list item

    /**
     * List item view.
     */
    interface ListItemView
        extends PresentableView<ListItemPresenter>,
            IModelView<Event>
    {

        /**
         * Emits once per tap on the row.
         */
        Observable<Void> clicks();

        /**
         * Emits the new checked state each time the favorite control is toggled.
         * EventListItemPresenter sends it to the server and then calls showFavorite with the
         * confirmed or reverted value.
         */
        Observable<Boolean> favorChecks();

        void showName(final String pName);
        void showDate(final String pDate);
        void showAddress(final String pAddress);
        void hideAddress();
        void showType(final String pType);
        void showIcon(final String pIconUrl);
        void showVirtual(final boolean pIsVirtual);
        void showEnvelop(final boolean pIsVisible);
        void showStatus(final EventStatus pStatus);
        EventStatus getEventStatus();

        void showFavorite(final boolean favor);

    }

    /**
     * List item presenter.
     */
    interface ListItemPresenter
        extends ViewPresenter<ListItemView>
    {

    }

}
