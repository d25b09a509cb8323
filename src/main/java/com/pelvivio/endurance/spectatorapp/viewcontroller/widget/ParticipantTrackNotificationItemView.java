/*
 * A notification-list row for an incoming track request, letting the user approve or deny it. Taps
 * on the two icons are merged and dropped while mIsWaiting is set, then sent as acceptTrack or
 * declineTrack. Each result string becomes mStatus, which showDescription reads to pick the
 * message and icon. When a response completes, the slide-fade animator starts and records the
 * request id. Two seconds after the animation ends, that request is removed through TrackManager
 * and its notification cancelled. onBind resets the row to REQUESTED with both buttons visible,
 * and onFinishInflate must run before any binding.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.notification.NotificationListActivity;
import com.pelvivio.endurance.spectatorapp.model.pojo.TrackRequestEntity;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ParticipantTrackNotificationItemView extends LinearLayout implements IModelView<TrackRequestEntity> {
    private static final String TAG = ParticipantTrackNotificationItemView.class.getSimpleName();

    // Operation
    private static final int ACTION_DENY = 0;
    /**
     * The two action codes only tell approve taps from deny taps inside the merged click stream.
     */
    private static final int ACTION_APPROVE = 1;

    // UI refs
    private ImageView mTrackStatus;
    private TextView mTrackDesc;
    private ImageView mTrackApprove;
    private ImageView mTrackDeny;

    // Data refs
    private TrackRequestEntity mInfo;
    // Id of the request whose response started the fade; it is the one removed afterwards.
    private long mRemoveRequestId;

    // Approval status of current track request.
    private String mStatus = REQUESTED;
    private static final String REQUESTED = "REQUESTED";

    // Animation
    private static final int REMOVE_DELAY = 2;   // in seconds
    /**
     * Set from the moment a response request is subscribed until it completes; initAction's filter
     * drops taps while it is true.
     */
    private boolean mIsWaiting;
    /**
     * Loaded once in initAnim, with this view as its target.
     */
    private Animator mSlideFadeAnim;

    // ====================== LIFE CYCLE ======================

    public ParticipantTrackNotificationItemView(Context context) {
        super(context);
    }

    public ParticipantTrackNotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipantTrackNotificationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public ParticipantTrackNotificationItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
        initAction();
        initAnim();
    }

    private void initAnim() {
        mSlideFadeAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.slide_fade_transition);
        mSlideFadeAnim.setTarget(ParticipantTrackNotificationItemView.this);
        mSlideFadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The event id is read when the animation ends, not when the response was sent.
                removeTrackRequest(getEventId());
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void removeTrackRequest(String eventId) {
        // Removal happens a further REMOVE_DELAY (2) seconds after the animation ends. The id is
        // the one recorded when the fade started, so a rebound row does not change it.
        long requestId = mRemoveRequestId;
        // Observable.timer emits on RxJava's computation scheduler by default, so both
        // TrackManager calls run off the main thread.
        Observable.timer(REMOVE_DELAY, TimeUnit.SECONDS)
                .subscribe(aLong -> {
                            TrackManager.removeTrackRequest(eventId, requestId);
                            // dismiss the notification of the removed request
                            TrackManager.cancelNotificationByIds(String.valueOf(requestId));
                        }
                );
    }

    private void initUI() {
        mTrackStatus = (ImageView) findViewById(R.id.participant_track_status);
        mTrackDesc = (TextView) findViewById(R.id.participant_track_desc);
        mTrackApprove = (ImageView) findViewById(R.id.participant_track_approve);
        mTrackDeny = (ImageView) findViewById(R.id.participant_track_deny);
    }

    private void initAction() {
        // Operations
        Observable<Integer> approves = RxView.clicks(mTrackApprove).map(aVoid -> ACTION_APPROVE);
        Observable<Integer> denies = RxView.clicks(mTrackDeny).map(aVoid -> ACTION_DENY);
        // Because doOnSubscribe sets mIsWaiting synchronously when flatMap subscribes, a second
        // tap during a request is dropped by the filter.
        Observable.merge(approves, denies)
                  .filter(action -> !mIsWaiting)
                  .flatMap(action -> responseTrack(action))
                  .subscribe(new Observer<String>() {
                      @Override
                      public void onCompleted() {

                      }

                      @Override
                      public void onError(Throwable e) {
                          Log.d(TAG, "track response error: ", e);
                      }

                      @Override
                      public void onNext(String status) {
                          // mStatus is set here before doOnCompleted starts the fade, so the
                          // description drawn during the fade sees the new status.
                          mStatus = status;
                      }
                  });
    }

    /**
     * Sends the response (approve or deny) to the track request in {@link #mInfo}.
     *
     * @return The observable of the result of responding the track request.
     */
    private Observable<String> responseTrack(int action) {
        Observable<String> responseTracking = null;
        // Any action other than the two codes yields an empty observable, which sends nothing and
        // starts no fade.
        switch (action) {
            case ACTION_APPROVE:
                responseTracking = ParticipantManager.acceptTrack(mInfo.getRequestId());
                break;
            case ACTION_DENY:
                responseTracking = ParticipantManager.declineTrack(mInfo.getRequestId());
                break;
        }

        if (responseTracking == null) {
            return Observable.empty();
        }

        return responseTracking
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {

                        Log.d(TAG, "track response error: ", throwable);
                        // A failure is turned into a status string, and the observable then
                        // completes. The completion path therefore clears mIsWaiting and starts
                        // the fade, as for a successful response.
                        if (TrackManager.checkInvalidDeviceError(throwable, getContext())) {
                            return TrackManager.STATUS_ERROR_INVALID_DEVICE;
                        }

                        return TrackManager.STATUS_ERROR_ADD;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mIsWaiting = true;
                        showProgress(action);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        mIsWaiting = false;
                        hideProgress(action);
                        // The fade starts only once the response has completed and its status has
                        // already been delivered to the subscriber.
                        slideFadeTransition();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mIsWaiting = false;
                        hideProgress(action);
                    }
                });
    }

    private void showProgress(int action) {
        //TODO show progress
    }

    private void hideProgress(int action) {
        //TODO hide progress
    }

    private void slideFadeTransition() {
        // Returns when the animator was never loaded or is already running. A second completion
        // during a fade therefore neither restarts it nor changes mRemoveRequestId.
        if (mSlideFadeAnim == null || mSlideFadeAnim.isRunning()) {
            return;
        }

        mRemoveRequestId = mInfo.getRequestId();
        mSlideFadeAnim.start();
    }

    /**
     * Animate to invisible.
     *
     * @param animatedFraction The animation percentage complete between (0,1)
     */
    public void setFadeOut(float animatedFraction) {
        // Alpha follows the fraction. At exactly 0 the approve and deny icons are set to GONE, so
        // they drop out of the layout.
        setAlpha(animatedFraction);
        if (animatedFraction == 0) {
            mTrackApprove.setVisibility(View.GONE);
            mTrackDeny.setVisibility(View.GONE);
        }
    }

    /**
     * Animate to visible.
     *
     * @param animatedFraction The animation percentage complete between (0,1)
     */
    public void setFadeIn(float animatedFraction) {
        // At fraction 0, before the row becomes visible again, the status icon is shown and the
        // description is redrawn from the response's mStatus.
        if (animatedFraction == 0) {
            mTrackStatus.setVisibility(View.VISIBLE);
            showDescription();
        }

        setAlpha(animatedFraction);
    }

    private void resetUI() {
        mTrackApprove.setVisibility(View.VISIBLE);
        mTrackDeny.setVisibility(View.VISIBLE);
        // The status icon is hidden until a response is shown, so a recycled row starts with only
        // the approve and deny buttons.
        mTrackStatus.setVisibility(View.GONE);

        // update init status before swipe transition is done
        mStatus = REQUESTED;
    }


    // ====================== PUBLIC ======================

    @Override
    public void onBind(TrackRequestEntity entity) {
        // resetUI runs before setInfo so that showDescription draws the new item with REQUESTED,
        // not with the status left by the previous item.
        resetUI();
        setInfo(entity);
    }

    private void setInfo(TrackRequestEntity entity) {
        mInfo = entity;
        showInfo();
    }

    // ====================== PRIVATE ======================
    private void showInfo() {
        showDescription();
    }

    private void showDescription() {
        if (mTrackDesc == null || mInfo == null) {
            return;
        }

        String name = mInfo.getName();
        String msg = "";
        int icon = -1;

        int msgResId = -1;
        // ACCEPTED gives the following message with the approve icon, and DECLINED the denied
        // message with the deny icon. STATUS_ERROR_INVALID_DEVICE gives the deny icon and no
        // message, so the old text stays. Any other status, such as REQUESTED or STATUS_ERROR_ADD,
        // gets the follow message and leaves the icon unchanged.
        switch (mStatus) {
            case TrackManager.STATUS_ACCEPTED:
                msgResId = R.string.participant_following_msg;
                icon = R.drawable.participant_track_approve;
                break;
            case TrackManager.STATUS_DECLINED:
                msgResId = R.string.participant_denied_msg;
                icon = R.drawable.participant_track_deny;
                break;
            case TrackManager.STATUS_ERROR_INVALID_DEVICE:
                msgResId = -1;
                icon = R.drawable.participant_track_deny;
                break;
            default:
                msgResId = R.string.participant_follow_msg;
                break;
        }

        if (msgResId != -1) {
            // The participant name is formatted into the message, then passed to StringUtils.bold
            // together with the full message.
            msg = getContext().getString(msgResId, name);
        }

        if (!TextUtils.isEmpty(msg)) {
            mTrackDesc.setText(StringUtils.bold(msg, name));
        }

        if (icon != -1) {
            mTrackStatus.setImageResource(icon);
        }
    }

    private String getEventId() {
        Context context = getContext();
        // Without an Activity context there is no intent to read, so an empty id is returned.
        if (context == null || !(context instanceof Activity)) {
            return "";
        }

        Intent intent = ((Activity) context).getIntent();
        if (intent == null) {
            return "";
        }

        String eventId = intent.getStringExtra(NotificationListActivity.KEY_EVENT_ID);
        if (eventId == null) {
            // When the intent carries no event id extra, the id saved by ConfigurationManager is
            // used instead.
            eventId = ConfigurationManager.loadEventId();
        }

        return eventId;
    }
}
