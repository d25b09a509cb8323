/*
 * Shows a spectator sign-in screen whose single Facebook button drives a reactive chain. Each
 * click starts a Facebook login, and each login result triggers a Facebook event login. The count
 * that login emits decides the role: a positive count asks whether to act as participant,
 * otherwise the spectator role is applied at once. The chosen role is passed to UserManager and
 * the host activity is finished. The chain ends when the fragment is destroyed, and activity
 * results are forwarded to the Facebook callback manager so that the SDK can complete the login.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressFragment;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.jakewharton.rxbinding.view.RxView;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SimpleSpectatorSignInFragment extends ProgressFragment {
    private static final String TAG = SimpleSpectatorSignInFragment.class.getSimpleName();
    /**
     * Bundle key for the layout. Unlike the field alone, arguments survive when the system
     * recreates the fragment.
     */
    private static final String ARG_LAYOUT_RES = "layout_res";
    /**
     * Default layout, used when no layout argument is supplied.
     */
    private int mLayoutRes = R.layout.simple_sign_in;
    private CallbackManager mCallbackManager;

    public static SimpleSpectatorSignInFragment newInstance(int resId) {
        SimpleSpectatorSignInFragment fragment = new SimpleSpectatorSignInFragment();
        // The layout is stored both in the field, for immediate use, and in the arguments, which
        // onCreate reads back after recreation.
        fragment.setLayoutRes(resId);
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES, resId);
        fragment.setArguments(args);

        return fragment;
    }

    public void setLayoutRes(int resId) {
        this.mLayoutRes = resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A stored argument overrides the field. With no arguments or no key, the current field
        // value stays.
        if (args != null && args.containsKey(ARG_LAYOUT_RES)) {
            this.mLayoutRes = args.getInt(ARG_LAYOUT_RES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(this.mLayoutRes, container, false);
        initUI(v);

        return v;
    }

    private void initUI(View v) {
        // A new callback manager is created each time the view is built, and onActivityResult
        // forwards to whichever one is current.
        this.mCallbackManager = CallbackManager.Factory.create();

        final Button facebookEntry = (Button) v.findViewById(R.id.signin_spectator_with_facebook);
        // If the layout has no Facebook button, no click chain is subscribed.
        if (null == facebookEntry) {
            return;
        }
        facebookEntry.setCompoundDrawables(IconUtils.buildTextIcon(FontAwesomeIcons.fa_facebook_official, Color.WHITE), null, null, null);

        RxView.clicks(facebookEntry)
                .flatMap(new Func1<Void, Observable<LoginResult>>() {
                    @Override
                    public Observable<LoginResult> call(Void aVoid) {
                        return FriendManager.loginFacebook(SimpleSpectatorSignInFragment.this, mCallbackManager).toObservable();
                    }
                })
                .flatMap(new Func1<LoginResult, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(LoginResult loginResult) {
                        // The Integer this step emits is the count that onNext uses to choose the
                        // role.
                        return addProgress(UserManager.loginEventWithFacebook());
                    }
                })
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the subscription, so after a failure further clicks are
                        // not handled until the view is built again.
                        Log.d(TAG, "login facebook error", e);
                    }

                    @Override
                    public void onNext(Integer count) {
                        // For example, a count of 2 shows the role dialog, while 0 applies the
                        // Spectator role directly.
                        if (count > 0) {
                            showSwitchRoleDialog();
                        } else {
                            onFacebookLoginFinished(RoleManager.RoleType.Spectator);
                        }
                    }
                });
    }

    private void showSwitchRoleDialog() {
        // The dialog cannot be cancelled, so the user must pick a role. Either button finishes the
        // activity.
        new AlertDialog.Builder(getContext()).setCancelable(false)
                .setMessage(R.string.signin_role_select_participant_msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onFacebookLoginFinished(RoleManager.RoleType.Participant);
                    }
                })
                .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onFacebookLoginFinished(RoleManager.RoleType.Spectator);
                    }
                })
                .show();
    }

    private void onFacebookLoginFinished(RoleManager.RoleType roleType) {
        // The role is recorded before the activity is finished.
        UserManager.playRole(roleType);
        finish();
    }

    private void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mCallbackManager is null until initUI has run.
        if (this.mCallbackManager != null) {
            this.mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
