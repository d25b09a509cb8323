/*
 * Adds Facebook and passport sign-in to the sign-in screen, then settles whether the user plays
 * the participant or the spectator role and closes the host activity. Both sign-in paths end in
 * onLoginCompleted, with an Integer from the login call mapped to a role: above zero means
 * Participant, anything else Spectator. Subclasses supply the description text and an alert role.
 * When the resolved role equals the alert role, a dialog asks the user to confirm; otherwise the
 * role is applied at once. Rx subscriptions are gathered in one CompositeSubscription that is
 * released in onDestroy. A Handler shows and hides the spinner dialog in response to messages
 * posted by addProgress.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ActivePassportManager;
import com.pelvivio.endurance.spectatorapp.model.event.AppSession;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager.RoleType;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.model.event.data.User;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.SignInActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SpinnerDialog;
import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.data.MobileUser;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseGpsSignInFragment extends SignInFragment implements ActivePassport.PassportEventListener {

    /**
     * Message codes handled by mHandler to show or hide the spinner.
     */
    private static final int LOADING_START  = 1001;
    private static final int LOADING_END    = 1002;

    /**
     * Created in initUI. It must receive activity results, which onActivityResult passes on, for
     * the Facebook login to finish.
     */
    private CallbackManager mCallbackManager;

    private SpinnerDialog    mProgress;
    /**
     * Created in initUI, so the sign-in and logout paths that add to it need onCreateView to have
     * run first, or add throws NullPointerException.
     */
    private CompositeSubscription mSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super so that the inflated views can be found.
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mCallbackManager = CallbackManager.Factory.create();

        mProgress = new SpinnerDialog(getContext());
        mSubscription = new CompositeSubscription();

        TextView desc = (TextView) view.findViewById(R.id.signin_desc);
        String description = getDescription();
        // The text is only replaced when both the view and a non-empty description exist;
        // otherwise the layout's text stays.
        if (desc != null && !TextUtils.isEmpty(description)) {
            desc.setText(description);
        }

        Button btnFacebook = (Button) view.findViewById(R.id.signin_facebook_login);
        // The Facebook button is optional in the layout, and without it no click chain is set up.
        if (btnFacebook != null) {
            // Chain: button click, then Facebook login, then event login wrapped in addProgress so
            // the spinner covers it, with the result delivered on the main thread.
            Subscription sub = RxView.clicks(btnFacebook)
                    .flatMap(new Func1<Void, Observable<LoginResult>>() {
                        @Override
                        public Observable<LoginResult> call(Void aVoid) {
                            return FriendManager.loginFacebook(BaseGpsSignInFragment.this, mCallbackManager)
                                    .toObservable();
                        }
                    })
                    .flatMap(new Func1<LoginResult, Observable<Integer>>() {
                        @Override
                        public Observable<Integer> call(LoginResult result) {
                            return addProgress(UserManager.loginEventWithFacebook());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "login facebook error", e);
                        }

                        @Override
                        public void onNext(Integer event) {
                            // For example, an event value of 2 gives Participant, and 0 or a
                            // negative value gives Spectator.
                            RoleType roleType = event > 0 ? RoleType.Participant : RoleType.Spectator;
                            onLoginCompleted(roleType);
                        }
                    });
            mSubscription.add(sub);
        }
    }

    /**
     * Example: with alert role Participant, an event value of 3 opens the confirm dialog, while 0
     * goes straight to switchRole(Spectator).
     */
    private void onLoginCompleted(RoleType configRoleType) {
        RoleType alertRoleType = getAlertRoleType();
        if (alertRoleType.equals(configRoleType)) {
            showSwitchRoleDialog(alertRoleType);
        } else {
            switchRole(configRoleType);
        }
    }

    protected void showSwitchRoleDialog(final RoleType alertRoleType) {
        int msg = RoleType.Participant.equals(alertRoleType)
                ? R.string.signin_role_select_participant_msg
                : R.string.signin_role_select_spectator_msg;

        // Not cancelable, so the user must choose one of the two buttons.
        new AlertDialog.Builder(getContext()).setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchRole(alertRoleType);
                    }
                }).setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skip with a Spectator alert logs the user out; skip with a Participant
                        // alert falls back to the spectator role.
                        if (RoleType.Spectator.equals(alertRoleType)) {
                            logout();
                        } else if (RoleType.Participant.equals(alertRoleType)) {
                            switchRole(RoleType.Spectator);
                        }
                    }
                }).show();
    }

    /**
     * Expects a saved event user. The account type picks the logout path: Facebook finishes at
     * once, passport goes through device logout and then passport logout, and any other type just
     * finishes.
     */
    private void logout() {
        User user = UserManager.getEventUser();
        User.AccountType accountType = user.getAccountType();

        AppSession.appSession().logout();
        if (User.AccountType.FACEBOOK.equals(accountType)) {
            logoutFacebook();
        } else if (User.AccountType.ACTIVE_PASSPORT.equals(accountType)) {
            logoutActivePassport();
        } else {
            finish();
        }
    }

    private void logoutActivePassport() {
        // Passport logout starts only after device logout succeeds. If device logout fails, the
        // activity finishes without it, and after a passport logout the finish happens in
        // onPassportEvent.
        Subscription sub = DeviceManager.logoutDevice(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                    }

                    @Override
                    public void onNext(Integer device) {
                        ActivePassportManager.logout(getContext(), BaseGpsSignInFragment.this);
                    }
                });
        mSubscription.add(sub);
    }

    private void logoutFacebook() {
        FriendManager.logoutFacebook();
        finish();
    }

    /**
     * Records the role and returns RESULT_OK to the caller before closing. getActivity is not
     * null-checked here, so the fragment must still be attached.
     */
    protected void switchRole(RoleType configRoleType) {
        UserManager.playRole(configRoleType);

        getActivity().setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Tolerates callbacks that arrive after the fragment has been detached.
     */
    private void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void actionForgotPassword() {
        // SignInActivity reads the KeyOpenFragment extra to choose which fragment to open.
        Intent intent = new Intent(getContext(), SignInActivity.class);
        intent.putExtra("KeyOpenFragment", "FragmentForgotPassword");
        startActivity(intent);
    }

    @Override
    protected void actionResetPassword() {
        Intent intent = new Intent(getContext(), SignInActivity.class);
        intent.putExtra("KeyOpenFragment", "FragmentResetPassword");
        startActivity(intent);
    }

    @Override
    public void onSignedIn(PassportEvent.Type type, PassportSession session) {
        Log.d(TAG, "onSignedIn " + session);
        // Events without a session or mobile user are ignored.
        if(session == null)
            return;
        MobileUser mu = session.getMobileUser();
        if(mu == null)
            return;
        // The user is saved before device login so it is in place when the role is resolved.
        UserManager.saveEventUser(new User(mu));

        Subscription sub = DeviceManager.loginDevice(EventApp.getApplication())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(device ->  AppSession.appSession().setPassportLogin(getContext(), session))
                .subscribe(device -> {
                            RoleType roleType = device > 0 ? RoleType.Participant : RoleType.Spectator;
                            onLoginCompleted(roleType);
                        },
                        error -> onSignInFailed(type, new VolleyError(error)));
        mSubscription.add(sub);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when the view was never created, and the forwarding is then skipped.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            // Ends every pending chain so that no callback acts on a destroyed fragment.
            mSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that creates the fragment, so show and
     * hide run there even when addProgress callbacks fire on another thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_START:
                    showProgress();
                    return true;
                case LOADING_END:
                    hideProgress();
                    return true;
            }
            // Any other message code is left unhandled.
            return false;
        }
    });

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

    private void hideProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    private void showProgress() {
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    /**
     * Shows the spinner when the observable is subscribed and hides it on error or completion.
     * Emitted items pass through unchanged.
     */
    public <T> Observable<T> addProgress(Observable<T> observable) {
        return observable.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                startLoading();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                endLoading();
            }
        }).doOnCompleted(new Action0() {
            @Override
            public void call() {
                endLoading();
            }
        });
    }

    @Override
    public void onPassportEvent(PassportEvent passportEvent) {
        // Any passport event clears both loading indicators, whatever its type.
        hideLoading();
        hideProgress();

        // Only a logout event with no error clears the user, broadcasts a logout on RxBus and
        // closes the activity.
        if (passportEvent != null && passportEvent instanceof PassportEvent.LogoutEvent && passportEvent.getError() == null) {
            UserManager.logout();
            RxBus.send(PassportEvent.LogoutEvent(null));

            finish();
        }
    }

    /**
     * Text for the signin_desc view. Null or empty keeps the layout's own text.
     */
    protected abstract String getDescription();
    /**
     * Role that, when it matches the one resolved at login, triggers the confirm dialog.
     */
    protected abstract RoleType getAlertRoleType();
}
