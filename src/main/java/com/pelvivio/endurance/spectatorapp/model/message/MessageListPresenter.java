/*
 * Loads the messages for the list screen, highest numeric id first, and reloads whenever a
 * MessageUpdateEvent is posted. subscribe turns each event, starting with one immediate load, into
 * a fresh sorted query of the data source and hands it to bindData. Each list that reaches onNext
 * also asks the view to refresh the unread count.
 */
package com.pelvivio.endurance.spectatorapp.model.message;

import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.BaseRxModelViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.DataSource;
import com.pelvivio.endurance.spectatorapp.utils.events.MessageUpdateEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MessageListPresenter extends BaseRxModelViewPresenter<List<Message>, MessageContract.ListView>
        implements MessageContract.ListPresenter {
    private final DataSource<Message> mMessageDataSource;

    private Observable<Integer> mUnreadCount;
    private Observable<Observable<List<Message>>> mMessageUpdate;
    /**
     * Replaced on each subscribe, so unsubscribe must run before subscribing again for the earlier
     * subscription to be cancelled.
     */
    private CompositeSubscription mSubscription;

    public MessageListPresenter(DataSource<Message> messageDataSource) {
        mMessageDataSource = messageDataSource;
    }

    @Override
    public void subscribe() {
        mSubscription = new CompositeSubscription();
        // startWith triggers the first load at once, without waiting for an event; ids "9", "10"
        // and "x" then sort as "10", "9", "x".
        mMessageUpdate = RxBus.receive(MessageUpdateEvent.class)
                .startWith(new MessageUpdateEvent())
                .map(messageUpdateEvent -> mMessageDataSource.getList()
                        .flatMap(messages -> Observable.from(messages)
                                .sorted((lhs, rhs) -> descSortId(lhs.getId(), rhs.getId()))
                                .toList()));

        Subscription messageRead = mMessageUpdate.subscribe(this::bindData);
        mSubscription.add(messageRead);
    }

    @Override
    public void unsubscribe() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.unsubscribe();
    }

    /**
     * Compares message ids for descending order; ids that are not plain digits count as 0.
     */
    private int descSortId(String lhs00, String rhs00) {
        int lhs0 = 0, rhs0 = 0;
        if (!TextUtils.isEmpty(lhs00) && TextUtils.isDigitsOnly(lhs00)) {
            lhs0 = Integer.valueOf(lhs00);
        }
        if (!TextUtils.isEmpty(rhs00) && TextUtils.isDigitsOnly(rhs00)) {
            rhs0 = Integer.valueOf(rhs00);
        }
        // Right minus left gives descending order: left "3" and right "7" return 4, so "7" sorts
        // first; digit-only ids beyond int range make Integer.valueOf throw.
        return rhs0 - lhs0;
    }

    /**
     * Each list shown also asks the view to refresh the unread count.
     */
    @Override
    public void onNext(List<Message> messages) {
        super.onNext(messages);
        // With no attached view, only the base handling runs.
        if (getView() != null) {
            getView().updateUnreadCount();
        }
    }

    @Override
    public List<Message> getMessages() {
        return getData();
    }

}
