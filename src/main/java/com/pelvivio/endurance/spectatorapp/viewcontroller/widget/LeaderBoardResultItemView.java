/*
 * A leaderboard row that adds place, trend arrow and finish time to the editable participant row.
 * Child views are looked up once after inflation, and a click subscription made at the same time
 * opens the participant details screen. showInfo extends the base display with the three fields.
 * With no info bound they show an empty string or the stable trend. The row is checkable only
 * while a SwipeRefreshLayout with the leaderboard id exists in the view tree and is not
 * refreshing.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.LeaderBoardItemInfo;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observer;

public class LeaderBoardResultItemView extends ParticipantEditableItemView<LeaderBoardItemInfo> {

    private static final String TAG = "LeaderBoardResultItemView";

    private static final int DEFAULT_AVATAR_FONT_SIZE = 17;

    private static final int DEFAULT_BORDER_WIDTH = 1;

    private TextView mPositionTxt;

    private ImageView mTrendImg;

    private TextView mTimeTxt;

    public LeaderBoardResultItemView(Context context) {
        super(context);
    }

    public LeaderBoardResultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeaderBoardResultItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LeaderBoardResultItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation finishes, so lookups and the click subscription
        // belong here rather than in the constructors.
        initUI();
        initAction();
    }

    private void initUI() {
        mPositionTxt = findViewById(R.id.leader_board_position);
        mTimeTxt = findViewById(R.id.leader_board_time);
        mTrendImg = findViewById(R.id.leader_board_trend);
    }

    private void initAction() {
        // Each click calls enterParticipantDetails, which returns early while no info is bound;
        // errors and completion are ignored.
        RxView.clicks(this).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                enterParticipantDetails();
            }
        });
    }

    public String getPlace() {
        if (mInfo == null) {
            return "";
        } else {
            // The place is the info's index as text, so index 3 shows "3"; no offset is added
            // here.
            return String.valueOf(mInfo.getIndex());
        }
    }

    private LeaderBoardItemInfo.Trend getTrend() {
        if (mInfo == null) {
            return LeaderBoardItemInfo.Trend.STABLE;
        } else {
            return mInfo.getTrend();
        }
    }

    public String getTime() {
        if (mInfo == null) {
            return "";
        } else {
            return mInfo.getTime();
        }
    }

    @Override
    protected void showInfo() {
        super.showInfo();

        showPlace();
        showTrend();
        showTime();
    }

    private void showPlace() {
        // Each field is skipped when the base class's isInvalid rejects its view.
        if (isInvalid(mPositionTxt)) {
            return;
        }
        mPositionTxt.setText(getPlace());
    }

    private void showTrend() {
        if (isInvalid(mTrendImg)) {
            return;
        }
        // -1 means no drawable was chosen. The DOWN case needs no break because it is last.
        int res = -1;
        switch (getTrend()) {
            case STABLE:
                res = R.drawable.trend_stable;
                break;
            case UP:
                res = R.drawable.trend_up;
                break;
            case DOWN:
                res = R.drawable.trend_down;
        }

        // Reached only if the trend matches none of the three cases. INVISIBLE hides the arrow but
        // keeps its space, so the row layout does not shift.
        if (res == -1) {
            mTrendImg.setVisibility(INVISIBLE);
        } else {
            mTrendImg.setVisibility(VISIBLE);
            mTrendImg.setImageResource(res);
        }
    }

    private void showTime() {
        if (isInvalid(mTimeTxt)) {
            return;
        }
        mTimeTxt.setText(getTime());
    }

    @Override
    protected Drawable getDefaultAvatarIcon() {
        return IconUtils.buildAvatar(getAvatar(),
                DEFAULT_AVATAR_FONT_SIZE, DEFAULT_BORDER_WIDTH);
    }

    @Override
    protected boolean isCheckable() {
        // getRootView is the top view of the window, so the refresh layout is searched across the
        // whole hierarchy. During a pull-to-refresh isRefreshing is true, so rows are not
        // checkable until it ends.
        View parent = getRootView();
        if (parent == null) {
            return false;
        }
        SwipeRefreshLayout refresh = parent.findViewById(R.id.leader_board_refresh);
        return refresh != null && !refresh.isRefreshing();
    }

    public void enterParticipantDetails() {
        // With no info bound nothing starts. Otherwise the participant's id and name travel as
        // extras to the details activity.
        if(mInfo == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ParticipantDetailsActivity.class);
        intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID, mInfo.getId());
        intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_NAME, mInfo.getName());
        getContext().startActivity(intent);
    }
}
