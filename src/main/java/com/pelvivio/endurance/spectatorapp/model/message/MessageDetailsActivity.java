/*
 * Shows one message's title, time and HTML body, taking the message from a serialised intent
 * extra. On creation it lays out the views, sets the screen title from the event named by an id
 * extra, then builds a MessageDetailsPresenter and attaches itself to it. If the extra is missing
 * or is not a Message, no presenter is attached and the fields stay blank. Data reaches the screen
 * through onBind, and onDestroy detaches the view from the presenter.
 */
package com.pelvivio.endurance.spectatorapp.model.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.analysis.AnalysisReport;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageRepository;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.ralnevan.RNUtility;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EventWebViewClient;

import java.io.Serializable;

public class MessageDetailsActivity extends ProgressActivity
        implements MessageContract.DetailsView {
    /**
     * Bundle key for the Message to show; MessageListItemPresenter puts the message under it.
     */
    public static final String MESSAGE_INFO = "message_info";

    private static final String TAG = MessageDetailsActivity.class.getSimpleName();

    private MessageContract.DetailsPresenter mPresenter;

    private TextView mTitleView;
    private TextView mTimeView;
    private WebView mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        // The views are looked up before any presenter is attached, so show calls made after
        // attaching find them.
        initUI();

        MessageContract.DetailsPresenter presenter = createPresenter();
        if (presenter != null) {
            setPresenter(presenter);
        }
    }

    /**
     * Returns null when the intent, its extras or the MESSAGE_INFO entry is absent, or when that
     * entry is not a Message.
     */
    private MessageContract.DetailsPresenter createPresenter() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }

        Serializable object = bundle.getSerializable(MESSAGE_INFO);
        if (object == null) {
            return null;
        }
        if (object instanceof Message) {
            Message message = (Message) object;
            String messageId = message.getId();
            if (messageId != null) {
                // A notification click is reported only when the message has an id.
                AnalysisReport.sharedInstance().reportNotificationClick(messageId);
            }
            return new MessageDetailsPresenter(message, MessageRepository.getInstance());
        }
        return null;
    }

    private void initUI() {
        initTitle();
        mTitleView = (TextView) findViewById(R.id.notif_subject);
        mTimeView = (TextView) findViewById(R.id.notif_date);
        mContentView = (WebView) findViewById(R.id.notif_content_webview);
        // Page handling for the body goes through an EventWebViewClient bound to this activity.
        mContentView.setWebViewClient(new EventWebViewClient(this));
    }

    private void initTitle() {
        // This reads a literal key, while MessageListItemPresenter writes the id under
        // StorageUtils.KEY_EVENT_ID; the two must match or the default title stays.
        String eventId = getIntent().getStringExtra("key_event_iD");
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        String eventName = EventManager.getEventNameById(eventId);
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        setTitle(eventName);
    }

    @Override
    protected void onDestroy() {
        // Detaches this view from its presenter before the base teardown.
        if (mPresenter != null) {
            mPresenter.dropView(this);
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(MessageContract.DetailsPresenter presenter) {
        // Drops this view from any earlier presenter first; the new presenter must not be null.
        if (mPresenter != null) {
            mPresenter.dropView(this);
        }
        mPresenter = presenter;
        mPresenter.takeView(this);
    }

    @Override
    public void showTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title == null ? "" : title);
        }
    }

    @Override
    public void showTime(String time) {
        if (mTimeView != null) {
            mTimeView.setText(time == null ? "" : time);
        }
    }

    @Override
    public void showContent(String content) {
        if (mContentView != null) {
            String notifText = "";
            // Wraps the content in HTML: an empty 17pt paragraph above it, then the content itself
            // at 10pt.
            notifText += "<div style=\"font-size: 17pt;\"><p></p></div>";
            notifText += "<div style=\"font-size: 10pt;\">";
            notifText += content == null ? "" : content;
            notifText += "</div>";
            // With a null base URL the page gets about:blank as its origin; the last argument is
            // the history URL.
            mContentView.loadDataWithBaseURL(null, notifText, "text/html", "UTF-8", "");
        }
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        endLoading();
    }

    @Override
    public void onBind(Message model) {
        // A null model leaves the screen unchanged; of the three fields, only the time is
        // reformatted, through RNUtility.formatDate.
        if (model == null) {
            return;
        }

        showTitle(model.getTitle());
        showTime(RNUtility.formatDate(model.getTime()));
        showContent(model.getContent());
    }
}
