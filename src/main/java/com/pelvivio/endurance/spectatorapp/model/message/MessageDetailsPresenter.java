/*
 * Supplies one message to the details screen. subscribe records the message as read through
 * MessageManager and binds the data source's result for its id. setData keeps the latest message
 * so the getters return its fields, with empty strings where a field or the message is missing.
 */
package com.pelvivio.endurance.spectatorapp.model.message;

import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.common.presenter.BaseRxModelViewPresenter;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.DataSource;
import com.pelvivio.endurance.spectatorapp.model.ralnevan.RNUtility;

public class MessageDetailsPresenter extends BaseRxModelViewPresenter<Message, MessageContract.DetailsView>
        implements MessageContract.DetailsPresenter {

    /**
     * Looked up by message id in subscribe.
     */
    private final DataSource<Message> mMessageDataSource;
    private Message mMessage;

    public MessageDetailsPresenter(Message message,
                                   DataSource<Message> messageDataSource) {
        mMessage = message;
        mMessageDataSource = messageDataSource;
    }

    @Override
    public void subscribe() {
        // A missing message or an empty id skips both the read record and the load.
        if (mMessage == null) {
            return;
        }

        String id = mMessage.getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }

        new MessageManager().readMessage(id);
        bindData(mMessageDataSource.get(id));
    }

    @Override
    public void setData(Message data) {
        // Keeps the latest data so the getters below read from it.
        mMessage = data;
        super.setData(data);
    }

    @Override
    public String getTitle() {
        if (mMessage == null) {
            return "";
        }

        String title = mMessage.getTitle();
        return title != null ? title : "";
    }

    @Override
    public String getTime() {
        if (mMessage == null) {
            return "";
        }

        String time = mMessage.getTime();
        // Empty time gives empty text instead of being formatted.
        return TextUtils.isEmpty(time) ? "" : RNUtility.formatDate(time);
    }

    @Override
    public String getContent() {
        if (mMessage == null) {
            return "";
        }

        String content = mMessage.getContent();
        return content != null ? content : "";
    }
}
