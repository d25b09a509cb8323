/*
 * Declares paired view and presenter interfaces for the message list, its rows and the details
 * screen; each view is typed by its presenter and each presenter by its view, so a pair has to
 * change together.
 */
package com.pelvivio.endurance.spectatorapp.model.message;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.ModelPresenter;
import com.pelvivio.endurance.spectatorapp.model.common.presenter.ViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.common.view.PresentableView;
import com.pelvivio.endurance.spectatorapp.model.common.view.ProgressModelView;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

import java.util.List;

import rx.Observable;

public interface MessageContract {

    interface ListView extends PresentableView<ListPresenter>, ProgressModelView<List<Message>> {
        void showMessages(List<Message> data);

        /**
         * Called after each new list is delivered, so the unread tally can be redrawn.
         */
        void updateUnreadCount();
    }

    interface ListPresenter extends ViewPresenter<ListView> {
        List<Message> getMessages();
    }

    interface ListItemView extends PresentableView<ListItemPresenter>, IModelView<Message> {
        /**
         * Emits once per tap; the row presenter subscribes to it to open the details and mark the
         * message read.
         */
        Observable<Void> clicks();

        /**
         * True draws the read marker grey; false draws it in the theme colour.
         */
        void showRead(boolean isRead);

        void showTime(String time);

        void showTitle(String title);
    }

    interface ListItemPresenter extends ViewPresenter<ListItemView>, ModelPresenter<Message> {
        boolean isRead();

        void setRead(boolean isRead);

        String getTime();

        String getTitle();
    }

    interface DetailsView extends PresentableView<DetailsPresenter>, ProgressModelView<Message> {
        void showTitle(String title);

        void showTime(String time);

        void showContent(String content);
    }

    interface DetailsPresenter extends ViewPresenter<DetailsView> {
        String getTitle();

        String getTime();

        String getContent();
    }
}
