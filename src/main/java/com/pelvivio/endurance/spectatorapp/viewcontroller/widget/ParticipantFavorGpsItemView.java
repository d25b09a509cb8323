/*
 * A list row for a followed participant that also shows GPS tracking state: the device owner's own
 * row gets a switch that turns location tracking on or off, and every other row gets a "following"
 * or "requested" label. setInfo first decides whether the row is the user's own by comparing
 * emails, and showInfo then refreshes the unread dot, clickability, checkability and the tracking
 * widget from mInfo. Clicks either toggle selection while HomeActivity is in action mode or open
 * the details screen. The switch's change stream is wired once in onFinishInflate and sends enable
 * or disable requests. mIsIgnoreChecked lets code move the switch without firing such a request.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.events.SwitchTrackingEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IDataObserver;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.Checkable;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantGpsItemInfo;
import com.pelvivio.endurance.spectatorapp.viewcontroller.rx.RxSwitch;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ParticipantFavorGpsItemView extends ParticipantCheckableItemView<ParticipantGpsItemInfo> implements IDataObserver<Checkable<ParticipantGpsItemInfo>> {
    private static final String TAG = "ParticipantFavorGpsItemView";

    /**
     * Joins course name and base description in getDesc, e.g. "Half" + " • " + base text.
     */
    private static final String DIVIDER = " \u2022 ";

    /**
     * Set in setInfo before super.setInfo runs, so it is already correct for the new info when the
     * superclass handles it and when showInfo and getDefaultAvatarIcon read it.
     */
    private boolean mIsMe;

    /**
     * True only for the duration of setIgnorChecked; the filter in initSwitchAction drops any
     * switch change emitted while it is set.
     */
    private boolean mIsIgnoreChecked;

    private View mUnreadIndicator;
    private Subscription mUnreadSubscription;

    private View mRoleSwitch;
    private SwitchCompat mTrackSwitch;
    /**
     * Role stream loaded in initSwitchAction; each emission re-applies showSwitchByRole.
     */
    private Observable<RoleManager.RoleType> mRoleType;

    private TextView mTrackStatus;
    /**
     * Captured from the label's initial text color in initUI, so showStatus can go back to it for
     * rows that are not followed.
     */
    private int mDefaultStatusColor;
    private int mFollowingStatusColor;

    public ParticipantFavorGpsItemView(Context context) {
        super(context);
    }

    public ParticipantFavorGpsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipantFavorGpsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParticipantFavorGpsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initUI must run first: initAction subscribes to and sets listeners on the views that
        // initUI looks up.
        initUI();
        initAction();
    }

    private void initUI() {
        mUnreadIndicator = findViewById(R.id.people_unread);
        mRoleSwitch = findViewById(R.id.people_role_switch);
        mTrackSwitch = (SwitchCompat) findViewById(R.id.people_track_switch);
        mTrackStatus = (TextView) findViewById(R.id.people_track_status);
        mDefaultStatusColor = mTrackStatus.getCurrentTextColor();
        mFollowingStatusColor = getResources().getColor(R.color.participant_track_following);
    }

    private void initAction() {
        initCheckAction();
        initSwitchAction();
    }

    private void initCheckAction() {
        // Subscribed only for its side effects; no values are consumed here.
        itemChecks().subscribe();
        itemClicks().subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
                // nothing
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "item clicks error", e);
            }

            @Override
            public void onNext(Void aVoid) {
                // In action mode a click flips the avatar only on checkable rows (another
                // participant with accepted status). Outside action mode it opens the details
                // screen.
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
        // long-clickability off on rows that are not checkable.
        RxView.longClicks(this).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
                // nothing
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "long clicks error", e);
            }

            @Override
            public void onNext(Void aVoid) {
                ((AvatarCheckBox) mAvatarImg).toggleFlip();
            }
        });
    }

    private void initSwitchAction() {
        // When checkEventExpiration returns true, none of the switch, role button or role
        // listeners are wired, so toggling the switch sends no request.
        if (EventManager.checkEventExpiration()) {
            return;
        }

        // Each user toggle becomes an enable or disable request for the participant bound at that
        // moment, since mInfo is read inside the flatMap. Results are delivered on the main
        // thread.
        RxSwitch.checkedChanges(mTrackSwitch)
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // Drops changes made from code through setIgnorChecked, so binding or
                        // reverting the switch does not send another request.
                        return !mIsIgnoreChecked;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Participant>>() {
                    @Override
                    public Observable<Participant> call(Boolean checked) {
                        return checked ? enableGpsTracking(mInfo.getId())
                                : disableGpsTracking(mInfo.getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Participant>() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "switch error", e);
                    }

                    @Override
                    public void onNext(Participant participant) {
                        // if failed(null)
                        if (participant == null) {
                            // A null result means the request failed: both request helpers turn
                            // errors into null. The switch is moved back without a new request.
                            // Example: the user turns it on, enabling fails, isChecked() is true,
                            // so it is set to false.
                            setIgnorChecked(!mTrackSwitch.isChecked());
                        }
                    }
                });

        mRoleSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchRoleDialog();
            }
        });

        // Each emitted role type updates whether the switch is usable and whether the role button
        // shows.
        mRoleType = RoleManager.loadEventRoleType();
        mRoleType.subscribe(new Observer<RoleManager.RoleType>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "role type complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "role type error", e);
            }

            @Override
            public void onNext(RoleManager.RoleType roleType) {
                showSwitchByRole(roleType);
            }
        });
    }

    private void showSwitchByRole(RoleManager.RoleType roleType) {
        // Role-based controls apply only to the user's own row; other rows hide them in
        // showStatus.
        if (!mIsMe) {
            return;
        }

        switch (roleType) {
            case Participant:
                // Participant: the switch is usable and the role button is hidden.
                mTrackSwitch.setEnabled(true);
                mRoleSwitch.setVisibility(GONE);
                break;
            case Spectator:
                // Spectator: the switch is disabled and the role button is shown, so the user can
                // ask to become a participant.
                mTrackSwitch.setEnabled(false);
                mRoleSwitch.setVisibility(VISIBLE);
                break;
            default:
                // Other roles hide the role button but leave the switch's enabled state as it was.
                mRoleSwitch.setVisibility(GONE);
                break;
        }
    }

    private void showSwitchRoleDialog() {
        // The dialog is offered only on the user's own row, and only while the user is still a
        // spectator.
        if (!mIsMe || !RoleManager.isSpectator()) {
            return;
        }

        // Not cancelable, so the user must pick one. "Yes" plays the participant role. "Skip"
        // records the denial through denyChangeRole, and that result is only logged.
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setMessage(R.string.signin_role_select_participant_msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserManager.playRole(RoleManager.RoleType.Participant);
                    }
                })
                .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserManager.denyChangeRole(RoleManager.RoleType.Participant).subscribe(
                                new LogSubscriber("Switch role denied")
                        );
                    }
                })
                .show();
    }

    private Observable<Participant> enableGpsTracking(String participantId) {
        // onErrorReturn maps any failure to null. An error reaching the outer subscriber would end
        // the switch subscription, and the switch would stop sending requests. Before that,
        // checkInvalidDeviceError is handed the failure and the context.
        return ParticipantManager.enableMyGpsTracking(EventApp.getApplication(), participantId)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, Participant>() {
                    @Override
                    public Participant call(Throwable throwable) {
                        Log.d(TAG, "switch GPS enable track error", throwable);
                        TrackManager.checkInvalidDeviceError(throwable, getContext());
                        return null;
                    }
                });
    }

    /**
     * Mirror of enableGpsTracking for turning tracking off, with the same error-to-null
     * conversion.
     */
    private Observable<Participant> disableGpsTracking(String participantId) {
        return ParticipantManager.disableMyGpsTracking(EventApp.getApplication(), participantId)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, Participant>() {
                    @Override
                    public Participant call(Throwable throwable) {
                        Log.d(TAG, "switch GPS disable track error", throwable);
                        TrackManager.checkInvalidDeviceError(throwable, getContext());
                        return null;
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
    protected void setInfo(ParticipantGpsItemInfo info) {
        mIsMe = DeviceManager.isMyParticipantEmail(info.getEmail());
        super.setInfo(info);
    }

    @Override
    protected void showInfo() {
        // The superclass fields are drawn first. showTrackInfo comes last, and on the own row it
        // can start the upload service and post a SwitchTrackingEvent.
        super.showInfo();
        showUnread();
        showFollowable();
        showCheckable();
        showTrackInfo();
    }

    private void showUnread() {
        if (mUnreadIndicator == null || mInfo == null) {
            return;
        }

        // Cancels the previous unread query, so a result for a previously bound participant cannot
        // change the indicator after rebinding.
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

    private void showFollowable() {
        // The row is clickable only for the user's own entry or an accepted follow.
        if (isFollowable()) {
            setClickable(true);
        } else {
            setClickable(false);
        }
    }

    private boolean isFollowable() {
        return mIsMe || isFollowed();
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
        // Only other participants whose follow status is accepted can be selected.
        return !mIsMe && isFollowed();
    }

    private boolean isFollowed() {
        // Calling equals on the constant means a null status does not throw. With no info,
        // getStatus gives an empty string, which never counts as accepted.
        return TrackManager.STATUS_ACCEPTED.equals(getStatus());
    }

    private void showTrackInfo() {
        if (mIsMe) {
            showSwitch();
        } else {
            showStatus();
        }
    }

    private void showSwitch() {
        // The switch reflects the bound info's tracking flag and is set through setIgnorChecked,
        // so binding sends no request. If the flag is on, the location upload service is started.
        boolean enable = mInfo.isTrackEnabled();
        if (enable) {
            DeviceManager.startUploadLocationService(getContext());
        }
        setIgnorChecked(enable);
        mTrackStatus.setVisibility(GONE);
        mTrackSwitch.setVisibility(VISIBLE);
        // Uses the role type RoleManager returns now, rather than waiting for the role stream to
        // emit.
        showSwitchByRole(RoleManager.getEventRoleType());
    }

    // Sets the switch state without triggering the tracking request
    private void setIgnorChecked(boolean check) {
        // The flag is raised only around setChecked, so only the change made here is filtered out.
        mIsIgnoreChecked = true;
        mTrackSwitch.setChecked(check);
        mIsIgnoreChecked = false;

        // Posted only for the own row. This happens on every bind through showSwitch and on every
        // revert after a failed request.
        if (mIsMe) {
            RxBus.send(new SwitchTrackingEvent(check));
        }
    }

    private void showStatus() {
        mTrackSwitch.setVisibility(GONE);
        mRoleSwitch.setVisibility(GONE);

        // Accepted status shows "following" in the follow color. Any other status, including
        // empty, shows "requested" in the default color.
        int color = mDefaultStatusColor;
        int text;
        if (isFollowed()) {
            text = R.string.participant_following;
            color = mFollowingStatusColor;
        } else {
            text = R.string.participant_requested;
        }

        mTrackStatus.setText(text);
        mTrackStatus.setTextColor(color);
        mTrackStatus.setVisibility(VISIBLE);
    }

    private String getStatus() {
        return mInfo == null ? "" : mInfo.getStatus();
    }


    @Override
    protected Observable<Boolean> createItemChecks() {
        // Two check sources. An AvatarCheckBox supplies its own check stream, which is copied into
        // the item's checked state. A plain avatar toggles the state on each click.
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
                    // Example: unchecked, click → setChecked(true) → emits true.
                    setChecked(!isChecked());
                    return isChecked();
                }
            });
        }
    }

    @Override
    public void showChecked() {
        // Only an AvatarCheckBox can show the checked state; a plain avatar shows nothing.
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
        if (mIsMe) {
            // The user's own row gets a generated "me" avatar instead of the superclass default.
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
        // Prefixes the course name when there is one. Example: course "Half" and base text "Bib
        // 12" give "Half • Bib 12". With no info or an empty course, only the base text is
        // returned.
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
