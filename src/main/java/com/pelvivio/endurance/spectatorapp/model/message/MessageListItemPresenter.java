/*
 * Drives one row of the message list: it holds the row's message, shows whether it is read and
 * reacts to taps. setData stores the message and redraws the read marker from
 * MessageReadRepository. subscribe listens to the view's clicks, and each click opens
 * MessageDetailsActivity with the message and the current event id, then records the message as
 * read.
 */
package com.pelvivio.endurance.spectatorapp.model.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.BaseModelViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.common.presenter.ViewPresenterHelper;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageReadRepository;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.ralnevan.RNUtility;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;

import rx.Observer;
import rx.Subscription;

public class MessageListItemPresenter extends BaseModelViewPresenter<Message, MessageContract.ListItemView>
        implements MessageContract.ListItemPresenter, Observer<Void> {
    private static final String TAG = MessageListItemPresenter.class.getSimpleName();

    /**
     * Holds the ids of read messages; an id that is present means read.
     */
    private final MessageReadRepository mDataSource;
    private final ViewPresenterHelper mHelper;

    private Message mMessage;
    private Subscription mSubscription;

    public MessageListItemPresenter() {
        this(MessageReadRepository.getInstance());
    }

    public MessageListItemPresenter(MessageReadRepository messageReadDataSource) {
        mDataSource = messageReadDataSource;
        mHelper = new ViewPresenterHelper(this);
    }

    @Override
    public void subscribe() {
        if (getView() != null) {
            // Without an attached view, no click subscription is made.
            mSubscription = getView().clicks().subscribe(this);
        }
    }

    @Override
    public void unsubscribe() {
        // Does nothing before subscribe, or when already unsubscribed.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void setData(Message data) {
        super.setData(data);
        mMessage = data;
        // Read state comes from the repository, not from the Message object.
        showRead(isRead());
    }

    private void showRead(boolean isRead) {
        MessageContract.ListItemView view = getView();
        if (view == null) {
            return;
        }

        view.showRead(isRead);
    }

    @Override
    public boolean isRead() {
        // No message counts as unread.
        return mMessage != null && mDataSource.isRead(mMessage.getId());
    }

    @Override
    public void setRead(boolean isRead) {
        if (mMessage == null) {
            return;
        }

        String messageId = mMessage.getId();
        // An empty id has no key to store, so the marker is left as it is.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        // Read adds the id and unread removes it; then the marker is redrawn to match.
        if (isRead) {
            mDataSource.saveOrUpdate(messageId);
        } else {
            mDataSource.delete(messageId);
        }
        showRead(isRead);
    }

    @Override
    public String getTime() {
        if (mMessage == null) {
            return "";
        }

        String messageTime = mMessage.getTime();
        return TextUtils.isEmpty(messageTime) ? "" : RNUtility.formatDate(messageTime);
    }

    @Override
    public String getTitle() {
        // Unlike getTime, this passes a null title through.
        return mMessage == null ? "" : mMessage.getTitle();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged, and the click stream then ends, so the row stops opening
        // details.
        Log.d(TAG, "read message error", e);
    }

    @Override
    public void onNext(Void aVoid) {
        // Opens the details first, then stores the id as read and greys the marker.
        viewMessageDetails();
        setRead(true);
    }

    private void viewMessageDetails() {
        Bundle bundle = new Bundle();
        // MessageDetailsActivity reads the message back under MESSAGE_INFO and builds its
        // presenter only if the value is a Message.
        bundle.putSerializable(MessageDetailsActivity.MESSAGE_INFO, mMessage);
        bundle.putString(StorageUtils.KEY_EVENT_ID, ConfigurationManager.loadEventId());
        mHelper.startActivity(MessageDetailsActivity.class, bundle);
    }
}
