/*
 * A list row for a followed participant that shows a finish badge and an unread dot, and has no
 * tracking controls. setInfo marks whether the row is the user's own before the superclass handles
 * the info. showInfo redraws status, unread state and checkability. Clicks toggle selection in
 * HomeActivity's action mode and otherwise open the details screen.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IDataObserver;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.Checkable;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantTpsItemInfo;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class ParticipantFavorTpsItemView extends ParticipantCheckableItemView<ParticipantTpsItemInfo> implements IDataObserver<Checkable<ParticipantTpsItemInfo>> {
    private static final String TAG = "ParticipantFavorTpsItemView";

    /**
     * Joins course name and base description in getDesc.
     */
    private static final String DIVIDER = " \u2022 ";

    /**
     * Set in setInfo before super.setInfo; it decides checkability and the default avatar.
     */
    private boolean mIsMe;

    /**
     * Badge image: the finish drawable when the participant has finished, otherwise cleared.
     */
    private ImageView mStatus;

    private View mUnreadIndicator;
    private Subscription mUnreadSubscription;

    public ParticipantFavorTpsItemView(Context context) {
        super(context);
    }

    public ParticipantFavorTpsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipantFavorTpsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParticipantFavorTpsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
        initAction();
    }

    private void initUI() {
        mStatus = (ImageView) findViewById(R.id.people_status);
        mUnreadIndicator = findViewById(R.id.people_unread);
    }

    private void initAction() {
        initCheckAction();
    }

    private void initCheckAction() {
        // Subscribed only for its side effects; no values are consumed here.
        itemChecks().subscribe();
        itemClicks().subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // In action mode a click flips the avatar only on checkable rows. Outside action
                // mode it opens details.
                if (isInActionMode()) {
                    if (isCheckable()) {
                        ((AvatarCheckBox) mAvatarImg).toggleFlip();
                    }
                } else {
                    enterParticipantDetails();
                }
            }
        });
        // A long click flips the avatar without checking isCheckable; showCheckable turns
        // long-clickability off on the user's own row.
        RxView.longClicks(this)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ((AvatarCheckBox) mAvatarImg).toggleFlip();
                    }
                });
    }

    private boolean isInActionMode() {
        Context context = getContext();
        // Only a HomeActivity host has an action mode; any other context counts as not in action
        // mode.
        if (context == null || !(context instanceof HomeActivity)) {
            return false;
        }

        return ((HomeActivity) context).isInActionMode();
    }

    @Override
    protected void setInfo(ParticipantTpsItemInfo info) {
        mIsMe = DeviceManager.isMyParticipantEmail(info.getEmail());
        super.setInfo(info);
    }

    @Override
    protected void showInfo() {
        super.showInfo();
        showStatus();
        showUnread();
        showCheckable();
    }

    private void showStatus() {
        if (mStatus == null || mInfo == null) {
            return;
        }

        // The image is cleared when the participant has not finished, so a recycled row does not
        // keep an earlier finish badge.
        if (mInfo.isFinished()) {
            mStatus.setImageResource(R.drawable.avatar_finish);
        } else {
            mStatus.setImageBitmap(null);
        }
    }

    private void showUnread() {
        if (mUnreadIndicator == null || mInfo == null) {
            return;
        }

        // Cancels the previous unread query, so a result for an earlier participant cannot change
        // the indicator after rebinding.
        if (mUnreadSubscription != null
                && !mUnreadSubscription.isUnsubscribed()) {
            mUnreadSubscription.unsubscribe();
        }
        mUnreadSubscription = ParticipantManager.isUnread(mInfo.getId()).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                // do nothing
            }

            @Override
            public void onNext(Boolean unread) {
                // Errors are ignored, which leaves the indicator as it was.
                mUnreadIndicator.setVisibility(unread ? VISIBLE : GONE);
            }
        });
    }

    private void showCheckable() {
        if (isCheckable()) {
            setLongClickable(true);
            mAvatarImg.setClickable(true);
        } else {
            setLongClickable(false);
            mAvatarImg.setClickable(false);
        }
    }

    private boolean isCheckable() {
        // Any other participant can be selected, whatever the follow status; only the user's own
        // row is excluded.
        return !mIsMe;
    }

    @Override
    protected Observable<Boolean> createItemChecks() {
        // An AvatarCheckBox supplies its own check stream, which is copied into the item's checked
        // state. A plain avatar toggles the state on each click.
        if (mAvatarImg instanceof AvatarCheckBox) {
            return ((AvatarCheckBox) mAvatarImg).checks().map(new Func1<Boolean, Boolean>() {
                @Override
                public Boolean call(Boolean aBoolean) {
                    setChecked(aBoolean);
                    return isChecked();
                }
            });
        } else {
            return RxView.clicks(mAvatarImg).map(new Func1<Void, Boolean>() {
                @Override
                public Boolean call(Void aVoid) {
                    setChecked(!isChecked());
                    return isChecked();
                }
            });
        }
    }

    @Override
    public void showChecked() {
        // Only an AvatarCheckBox can show the checked state.
        if (mAvatarImg instanceof AvatarCheckBox) {
            ((AvatarCheckBox) mAvatarImg).setChecked(isChecked());
        }
    }

    @Override
    protected void showAvatar(Drawable avatar) {
        if (mAvatarImg instanceof AvatarCheckBox) {
            ((AvatarCheckBox) mAvatarImg).setAvatar(avatar);
        } else {
            super.showAvatar(avatar);
        }
    }

    @Override
    protected Drawable getDefaultAvatarIcon() {
        // The user's own row gets a generated "me" avatar.
        if (mIsMe) {
            return IconUtils.buildMeAvatar(20);
        } else {
            return super.getDefaultAvatarIcon();
        }
    }

    //----------detail----------
    public void enterParticipantDetails() {
        // Does nothing until info is bound.
        if (mInfo == null) {
            return;
        }

        Intent intent = new Intent(getContext(), ParticipantDetailsActivity.class);
        intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID, mInfo.getId());
        intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_NAME, mInfo.getName());
        getContext().startActivity(intent);
    }

    //-------- info ----------
    @Override
    protected String getDesc() {
        // Prefixes the course name when present, e.g. "Full" + " • " + base text. With no info or
        // an empty course, only the base text is returned.
        if (mInfo == null) {
            return super.getDesc();
        }

        String course = mInfo.getCourseName();
        if (TextUtils.isEmpty(course)) {
            return super.getDesc();
        }

        return course + DIVIDER + super.getDesc();
    }

}
