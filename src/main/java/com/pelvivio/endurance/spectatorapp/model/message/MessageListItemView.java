/*
 * A list row that shows a message's read marker, time and title and turns its taps into an
 * observable. After inflation it reads the theme colour, finds its child views, then creates and
 * attaches its own MessageListItemPresenter. onBind draws the message directly and then hands it
 * to that presenter.
 */
package com.pelvivio.endurance.spectatorapp.model.message;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.common.view.BasePresentableView;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.ralnevan.RNUtility;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class MessageListItemView extends BasePresentableView<MessageContract.ListItemPresenter>
        implements MessageContract.ListItemView {

    private View mReadView;
    private TextView mTimeView;
    private TextView mTitleView;

    private MessageContract.ListItemPresenter mPresenter;
    private int mThemeColor;

    public MessageListItemView(Context context) {
        super(context);
    }

    public MessageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read once per inflation, so unread markers use the theme colour current at that time.
        mThemeColor = ConfigurationManager.getThemeColor();
        initUI();

        // Each row creates its own presenter; none is passed in from outside.
        mPresenter = new MessageListItemPresenter();
        setPresenter(mPresenter);
    }

    private void initUI() {
        mReadView = findViewById(R.id.message_read);
        mTimeView = (TextView) findViewById(R.id.message_time);
        mTitleView = (TextView) findViewById(R.id.message_title);
    }

    @Override
    public void showRead(boolean isRead) {
        // Unread rows use the theme colour; read rows use light grey.
        int color = isRead ? Color.LTGRAY : mThemeColor;
        if (mReadView != null) {
            mReadView.setBackgroundColor(color);
        }
    }

    @Override
    public void showTime(String time) {
        if (mTimeView != null) {
            mTimeView.setText(time == null ? "" : time);
        }
    }

    @Override
    public void showTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title == null ? "" : title);
        }
    }

    @Override
    public Observable<Void> clicks() {
        // Every tap on the whole row is emitted as one item.
        return RxView.clicks(this);
    }

    @Override
    public void onBind(Message model) {
        if (model == null) {
            return;
        }

        // The marker first follows model.isRead(); the presenter's setData then redraws it from
        // the read repository when it has this view attached, so the repository has the final say.
        showRead(model.isRead());
        showTime(RNUtility.formatDate(model.getTime()));
        showTitle(model.getTitle());

        if (mPresenter != null) {
            mPresenter.setData(model);
        }
    }
}
