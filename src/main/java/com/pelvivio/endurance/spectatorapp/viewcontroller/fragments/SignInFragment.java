/*
 * Extends the passport library's sign-in screen for this app: it adjusts the inflated views, sets
 * up the action bar and title, and records a successful passport or Facebook login in the app
 * session. onCreate subscribes to device login events on the main thread, and onDestroy releases
 * that subscription. When such an event arrives, the loading indicator is hidden and a SignIn
 * event carrying the current app session is published. The sign-up button starts SignUpActivity
 * for a result. A successful result either clicks the Facebook button again or fills in the
 * returned email and password and presses submit. The forgot-password and reset-password actions
 * reuse a ForgotPasswordFragment already held by the fragment manager, or push a new one.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.ActivePassportManager;
import com.pelvivio.endurance.spectatorapp.model.event.AppSession;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.FlurryManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.services.DeviceLoginService;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.BackActionBarActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.SignUpActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.RxBaseEventActivity;
import com.pelvivio.passport.data.FacebookUser;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.fragments.AbsForgotPwdFragment;
import com.pelvivio.passport.fragments.AbsSignInFragment;
import com.pelvivio.passport.fragments.ActiveSignInFragment;
import com.pelvivio.passport.server.FbWithoutEmailError;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.joanzapata.iconify.Icon;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SignInFragment extends ActiveSignInFragment {
    public static final String TAG = SignInFragment.class.getSimpleName();
    private static final int FB_ICON_SIZE = 37;
    /**
     * Back-arrow drawable built once in onCreate from the hosting BackActionBarActivity's icon. It
     * stays null for any other host, and the action bar then keeps its default indicator.
     */
    private Drawable mBackActionIcon;
    /**
     * Subscription to device login events, made in onCreate and released in onDestroy so that
     * events stop reaching this fragment once it is destroyed.
     */
    private Subscription mSubscription;
    private Observer<DeviceLoginService.DeviceLoginEvent> mDeviceLoginObserver;
    /**
     * Request code that onActivityResult matches to recognize the result coming back from
     * SignUpActivity.
     */
    private static final int REQUEST_SIGN_UP = 1001;

    /**
     * The four form views are looked up in onCreateView and stay null if the layout lacks them.
     * autoLogin checks each one before use.
     */
    private EditText mEmail;
    private EditText mPassword;
    private Button mSubmit;
    private Button mFacebookLogin;

    public static SignInFragment newInstance(AbsSignInFragment.Arguments args) {
        SignInFragment fragment = new SignInFragment();
        // The fragment always ends up with an arguments bundle, which is empty when args is null.
        if (args != null) {
            fragment.setArguments(args.get());
        } else {
            Bundle arg = new Bundle();
            fragment.setArguments(arg);
        }
        return fragment;
    }

    @Override
    protected void actionForgotPassword() {

        // Looks up an existing forgot-password fragment by the library tag. If one is found it is
        // brought back instead of stacking a second copy.
        Fragment frag =  getFragmentManager().findFragmentByTag(AbsForgotPwdFragment.TAG);

        if (frag != null) {
            switchToFragmentInStack(frag);
        } else {
            // The arguments are the serializable stored under the forgot key. The false flag
            // passed to newInstance separates this flow from actionResetPassword, which passes
            // true.
            com.pelvivio.passport.fragments.AbsForgotPwdFragment.Arguments args = (AbsForgotPwdFragment.Arguments) getSerializable("forgot_pwd_fragment_arguments");
            pushFragment(ForgotPasswordFragment.newInstance(args, false), com.pelvivio.passport.fragments.AbsForgotPwdFragment.TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the observer must exist before registerDeviceBindEvent subscribes
        // with it, otherwise the subscription would be made with a null observer.
        initPassport();
        initObservers();
        initBackActionIcon();
        registerDeviceBindEvent();
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before the superclass tears down, so a late device login event cannot call
        // hideLoading or publishEvent on a destroyed fragment.
        unregisterDeviceBindEvent();
        super.onDestroy();
    }

    private void initPassport() {
        ActivePassportManager.initActivePassport(getContext());
    }

    private void initObservers() {
        this.mDeviceLoginObserver = new Observer<DeviceLoginService.DeviceLoginEvent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error only dismisses the loading indicator; no sign-in event is published.
                hideLoading();
            }

            @Override
            public void onNext(DeviceLoginService.DeviceLoginEvent event) {
                hideLoading();

                // A failed device bind is only logged. The sign-in event below is published either
                // way, so sign-in does not depend on device binding.
                if (event != null && !event.isBindSuccess()) {
                    Log.d(TAG, "Device Login bind not successful.");
                }

                // The published event carries whatever session AppSession holds at this point;
                // nothing from the device login event goes into it.
                PassportEvent passportEvent = PassportEvent.SignInEvent(PassportEvent.Type.SignIn, AppSession.appSession().getSession(), null);
                publishEvent(passportEvent);
            }
        };
    }

    /**
     * Avoids a crash when hideLoading() is triggered on a Fragment that is not attached to an activity.
     */
    @Override
    protected void hideLoading() {
        if (getActivity() != null) {
            super.hideLoading();
        }
    }

    private void registerDeviceBindEvent()  {
        // Delivery is moved to the main thread because onNext updates the loading view.
        this.mSubscription = DeviceManager.receiveDeviceLoginEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mDeviceLoginObserver);
    }

    private void unregisterDeviceBindEvent() {
        // The guard lets onDestroy run safely when no subscription was made or it has already
        // ended.
        if (this.mSubscription != null && !this.mSubscription.isUnsubscribed()) {
            this.mSubscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout. A null view is returned unchanged and nothing is
        // customized.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v == null) {
            return v;
        }

        TextView signInDesc = (TextView) v.findViewById(R.id.signin_desc);
        if (signInDesc != null) {
            String eventName = Configuration.getEventName(getActivity());
            // With the GPS data engine enabled, the participant summary is used. Either string is
            // formatted with the configured event name.
            int resId = ConfigurationManager.isUseGpsDataEngine() ? R.string.signin_summary_particpant_gps : R.string.signin_summary;
            signInDesc.setText(getString(resId, eventName));
        }

        this.mEmail = (EditText) v.findViewById(R.id.signin_email);
        buildInput(mEmail, ActivityCloudIcons.ac_icon_signin_email);

        this.mPassword = (EditText) v.findViewById(R.id.signin_password);
        buildInput(mPassword, ActivityCloudIcons.ac_icon_signin_password);

        this.mSubmit = (Button) v.findViewById(R.id.signin_submit);
        this.mFacebookLogin = (Button) v.findViewById(R.id.signin_facebook_login);

        final Button signUp = (Button) v.findViewById(R.id.signin_sign_up);
        if (signUp != null) {
            signUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is started from the fragment, so its result comes back to this
                    // fragment's onActivityResult under REQUEST_SIGN_UP.
                    startActivityForResult(new Intent(getContext(), SignUpActivity.class), REQUEST_SIGN_UP);
                }
            });
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back action and title are applied on every resume, so they are set again after
        // returning from the sign-up or password screens.
        showBackAction();
        showTitle();
    }

    private void initBackActionIcon() {
        // Runs from onCreate. If there is no activity, or the host is not a BackActionBarActivity,
        // mBackActionIcon stays null.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof BackActionBarActivity) {
            // Use pre-defined BackActionbarActivity breadcrumb back action.
            Icon backActionIcon = ((BackActionBarActivity)activity).getBackActionIcon();
            mBackActionIcon = IconUtils.buildMenuIcon(getContext(), backActionIcon);

        }
    }

    private void showBackAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // AppCompat hosts use the support action bar; any other host uses the framework action
        // bar.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (mBackActionIcon != null) {
                    actionBar.setHomeAsUpIndicator(mBackActionIcon);
                }
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);

                // The framework setHomeAsUpIndicator(Drawable) exists only from API 18, so on
                // older releases just the up arrow is enabled.
                if (mBackActionIcon != null && Build.VERSION.SDK_INT >= 18) {
                    actionBar.setHomeAsUpIndicator(mBackActionIcon);
                }
            }
        }
    }

    private void showTitle() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Only an RxBaseEventActivity host gets the colored sign-in title; other hosts keep their
        // own title.
        if (activity instanceof RxBaseEventActivity) {
            ((RxBaseEventActivity)activity).setColorTitle(R.string.signin_sign_in);
        }
    }

    private void buildInput(EditText input, Icon leftIcon) {
        if (input == null) {
            return;
        }
        // The icon is tinted with the field's current hint color so that it matches the
        // placeholder text.
        Drawable icon = IconUtils.buildMenuIcon(getActivity(), leftIcon, Integer.valueOf(input.getCurrentHintTextColor()));
        // The icon goes in the left slot and the top, right and bottom drawables are cleared.
        input.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Shows the error message in a simple cancelable dialog with an OK button.
     */
    @Override
    protected void showErrorDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true).setPositiveButton(android.R.string.ok,
                                                      new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        AlertDialog ad = builder.create(); 
        ad.show();
    }

    /**
     * Reads the FromPeople boolean extra from the host activity's intent. It returns false when
     * there is no activity or no intent.
     */
    private boolean isFromPeople() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }
        boolean isFromPeople = intent.getBooleanExtra("FromPeople", false);
        return isFromPeople;
    }

    @Override
    public void onSignedIn(PassportEvent.Type type, PassportSession session) {
        Log.d(TAG, "onSignedIn " + session);
        Context context = getContext();
        if (null != session && null != context) { // check null manually, otherwise it may crash
            // The session is stored in AppSession first. onSignedInSuccess runs only if AppSession
            // then reports a passport login.
            AppSession.appSession().setPassportLogin(context, session);

            if (AppSession.appSession().hasPassportLogin()) {
                onSignedInSuccess();
            }
        }

        // The superclass is called in every case, including a null session or a missing context,
        // so the library's own sign-in handling always runs.
        super.onSignedIn(type, session);
    }

     protected void onSignedInSuccess() {
        // Calls registerFriend only when FriendManager reports a Facebook login; a standard email
        // login does nothing here.
        if (FriendManager.isFacebookLogin()) {
            FriendManager.registerFriend();
        }
    }

     /**
     * Handles a Facebook sign-in whose user has no email:
     * with a valid Facebook access token, the Facebook user is stored as the login
     * instead of treating it as a failure. Otherwise logs out and reports the failure.
     */
    @Override
    public void onSignInFailed(PassportEvent.Type type, VolleyError e) {
        if (PassportEvent.Type.FbSignIn == type && e instanceof FbWithoutEmailError) {
            // The current token must exist and must not be expired; otherwise control falls
            // through to the normal failure path below.
            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                FacebookUser fbUser = ((FbWithoutEmailError)e).getFacebookUser();
                AppSession.appSession().setFacebookLogin(getContext(), fbUser);
                if (AppSession.appSession().hasPassportLogin()) {
                    onSignedInSuccess();
                }
                // Returning here skips both the logout and the superclass failure handling, so
                // this case is never reported as an error.
                return;
            }
        }
        // Clears any partial login before the failure is passed on; credentials the passport
        // service rejected left none, so a session the app already had stays signed in.
        if (!(PassportEvent.Type.SignIn == type && e instanceof PassportError)) {
            ActivePassportManager.logout(getContext(), null);
        }
        super.onSignInFailed(type, e);
    }

    @Override
    protected void actionFacebookSignIn() {
        super.actionFacebookSignIn();
        // The analytics event is logged after the superclass has started the Facebook flow, so it
        // records the attempt rather than its outcome.
        FlurryManager.logFlurryEvent("Sign in with ACTIVE Passport - Facebook");
    }

    @Override
    protected void actionSignIn() {
        super.actionSignIn();
        FlurryManager.logFlurryEvent("Sign in with ACTIVE Passport - Standard");
    }

    @Override
    protected void actionResetPassword() {
        // With no fragment manager, the reset request is ignored.
        if (getFragmentManager() == null) {
            return;
        }
        // The cast assumes that any fragment found under this tag is an AbsForgotPwdFragment.
        AbsForgotPwdFragment frag = (AbsForgotPwdFragment) getFragmentManager().findFragmentByTag(ForgotPasswordFragment.TAG);

        if (frag != null) {
            switchToFragmentInStack(frag);
        } else {
            com.pelvivio.passport.fragments.AbsForgotPwdFragment.Arguments args = (AbsForgotPwdFragment.Arguments) getSerializable("reset_pwd_fragment_arguments");
            // Passing true selects the reset variant of ForgotPasswordFragment.
            pushFragment(ForgotPasswordFragment.newInstance(args, true), ForgotPasswordFragment.TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the sign-up request triggers auto login. A cancelled sign-up leaves
        // the form as it was.
        if (requestCode == REQUEST_SIGN_UP && Activity.RESULT_OK == resultCode) {
            autoLogin(data);
        }
    }

    private void autoLogin(Intent data) {
        if (data == null) {
            return;
        }

        boolean withFb = data.getBooleanExtra("key_sign_up_with_facebook", false);
        // Facebook sign-up is finished by clicking the Facebook button, which runs the usual
        // Facebook sign-in path. If that button is missing, control falls through to the email
        // path, which then needs email and password extras.
        if (withFb) {
            if (mFacebookLogin != null) {
                mFacebookLogin.performClick();
                return;
            }
        }

        String email = data.getStringExtra("key_sign_up_email");
        String password = data.getStringExtra("key_sign_up_password");

        // Both views, both values and the submit button must be present, otherwise nothing is
        // filled or submitted. For example, SignUpEditFragment returns both extras, so the form is
        // filled and submit is clicked, following the same path as a manual sign-in.
        if (mEmail != null && !TextUtils.isEmpty(email) && mPassword != null && !TextUtils.isEmpty(password)
                && mSubmit != null) {
            mEmail.setText(email);
            mPassword.setText(password);
            mSubmit.performClick();
        }
    }
}
