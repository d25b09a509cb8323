/*
 * Participant row with a favourite toggle on its action text. After inflation, taps on that text
 * are throttled to one per second and ignored while the spinner dialog is showing. Each remaining
 * tap runs an add or a delete request, chosen by whether the participant is already added;
 * requests run one at a time in tap order. A spinner shows while a request runs, and a failure is
 * checked for the over-limit error and then turned into an empty result. Each emitted result
 * redraws the icon from the participant's added flag on the main thread.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.internet.EventError;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantItemInfo;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ParticipantEditableItemView <T extends ParticipantItemInfo> extends ParticipantItemView<T> {
    /**
     * Icon markup for the action text: the check icon for an added participant and the add icon
     * otherwise.
     */
    private static final String TEXT_ICON_FAVOR_CHECKED = "{ac-icon-check-solid @color/favorite_checked_color}";
    private static final String TEXT_ICON_FAVOR_UNCHECKED = "{ac-icon-add-solid @color/favorite_unchecked_color}";

    private static final int LOADING_START = 1001;
    private static final int LOADING_END = 1002;
    private static final String TAG = ParticipantEditableItemView.class.getSimpleName();

    private SpinnerDialog mProgress;

    protected TextView mActionTxt;
    /**
     * Runs on the looper of the thread that constructs the view; the loading callbacks post show
     * and hide here instead of touching the dialog directly.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case LOADING_START:
                    showProgress();
                    break;
                case LOADING_END:
                    hideProgress();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    });

    public ParticipantEditableItemView(Context context) {
        super(context);
    }

    public ParticipantEditableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipantEditableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParticipantEditableItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
        initAction();
    }

    private void initUI() {
        mActionTxt = (TextView) findViewById(R.id.people_action);
    }

    private void initAction() {
        // Errors are mapped to null inside concatMap, so a failed request does not end the
        // subscription and onNext still redraws the status.
        checks().subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "add complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "error: ", e);
            }

            @Override
            public void onNext(Void aVoid) {
                showStatus();
            }
        });
    }

    /**************************************
        common for check
     ***************************************/
    private Observable<Void> checks() {
        return RxView.clicks(mActionTxt)
                .throttleFirst(1, TimeUnit.SECONDS)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return isCheckable();
                    }
                })
                .concatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return addProgress(switchParticipant())
                                .onErrorReturn(new Func1<Throwable, Void>() {
                                    @Override
                                    public Void call(Throwable throwable) {
                                        checkLimitError(throwable);
                                        return null;
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void checkLimitError(Throwable throwable) {
        // Error code ERROR_OVER_LIMIT is shown as the participant-limit dialog, and only when adding.
        // A failed delete only refreshes the status.
        if ((!mInfo.isAdded())
                && (throwable != null)
                && (throwable instanceof EventError)
                && (((EventError) throwable).getErrorCode() == ParticipantManager.ERROR_OVER_LIMIT)) {
            Context context = getContext();
            // Showing the dialog needs an Activity; with any other context the error is dropped
            // without notice.
            if ((context == null) || !(context instanceof Activity)) {
                return;
            }

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.participant_limit_description)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            });
        }
    }

    private void showProgress() {
        if (mProgress == null) {
            mProgress = new SpinnerDialog(getContext());
            mProgress.setCancelable(false);
        }

        // A context that is not an Activity, or an Activity that is finishing, counts as not
        // alive, and then no dialog is shown.
        if (!mProgress.isShowing() && isActivityAlive()) {
            mProgress.show();
        }
    }

    private void hideProgress() {
        if (mProgress == null) {
            return;
        }

        if (mProgress.isShowing() && isActivityAlive()) {
            mProgress.dismiss();
        }

        // The reference is cleared even when dismiss was skipped, so isCheckable accepts taps
        // again after loading ends.
        mProgress = null;
    }

    private boolean isActivityAlive() {
        Context context = getContext();
        return ((context != null) && (context instanceof Activity) && !((Activity)context).isFinishing());
    }

    private void startLoading() {
        Message msg = new Message();
        msg.what = LOADING_START;
        mHandler.sendMessage(msg);
    }

    private void endLoading() {
        Message msg = new Message();
        msg.what = LOADING_END;
        mHandler.sendMessage(msg);
    }

    private Observable<Void> switchParticipant() {
        // Participants that are already added are deleted; all others are added.
        return mInfo.isAdded() ? deleteParticipant() : addParticipant();
    }

    private Observable<Void> addParticipant() {
        // A missing or empty id yields Observable.empty(), which completes at once. The spinner
        // then hides, but no onNext follows, so the icon is not redrawn.
        String id = mInfo == null ? "" : mInfo.getId();
        if (TextUtils.isEmpty(id)) {
            return Observable.empty();
        }

        return ParticipantManager.addFavoriteParticipant(id)
                .map(new Func1<Integer, Void>() {
                    @Override
                    public Void call(Integer integer) {
                        return null;
                    }
                });
    }

    private Observable<Void> deleteParticipant() {
        String id = mInfo == null ? "" : mInfo.getId();
        if (TextUtils.isEmpty(id)) {
            return Observable.empty();
        }

        return ParticipantManager.deleteFavoriteParticipant(id)
                .map(new Func1<Integer, Void>() {
                    @Override
                    public Void call(Integer integer) {
                        return null;
                    }
                });
    }

    @Override
    protected  <T> Observable<T> addProgress(Observable<T> observable) {
        return observable
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        startLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        endLoading();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        endLoading();
                    }
                });
    }

    private boolean isChecked() {
        // Any non-empty status string counts as checked.
        return !TextUtils.isEmpty(mInfo.getStatus());
    }

    @Override
    protected String getDesc() {
        return getContext().getString(R.string.participant_details_bib) + " " + super.getDesc();
    }

    @Override
    protected void showInfo() {
        super.showInfo();
        showStatus();
    }

    public void showStatus() {
        if (isInvalid(mActionTxt)) {
            return;
        }

        // With no bound info, the add icon is shown.
        boolean checked = (mInfo != null) && mInfo.isAdded();
        String status = (checked) ? TEXT_ICON_FAVOR_CHECKED : TEXT_ICON_FAVOR_UNCHECKED;
        mActionTxt.setText(status);
    }

    @Override
    protected Drawable getDefaultAvatarIcon() {
        return IconUtils.buildAvatar(getAvatar());
    }

    protected boolean isCheckable() {
        // True when no dialog exists or the dialog is hidden. hideProgress clears mProgress, so
        // this becomes true again as soon as loading ends.
        return (mProgress == null) || !mProgress.isShowing();
    }
}
