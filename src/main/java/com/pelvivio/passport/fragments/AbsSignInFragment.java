/*
 * Drives a sign-in screen by turning the user's actions into passport calls and the results into
 * UI and events. actionSignIn checks that a subclass bound both text fields, then closes the
 * keyboard and validates the form. It then starts an email and password sign-in through
 * passportApi, passing this fragment as the SignInListener. actionFacebookSignIn starts the
 * Facebook flow the same way. Results return to onSignedIn, which stores the session and publishes
 * a SignInEvent, or to onSignInFailed, which routes some error codes to other actions. The nested
 * Arguments builder packs the layout, view ids and the linked screens' arguments into one Bundle.
 */
package com.pelvivio.passport.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.pelvivio.passport.ActivePassportApi;
import com.pelvivio.passport.R;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.groups.FacebookLoginGroup;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.VolleyError;

/**
 * Base of the sign-in screens: email and password sign-in and Facebook sign-in, with the ways on
 * to forgot password, reset password and join. Subclasses bind mEmailEditText and mPwdEditText.
 */
public abstract class AbsSignInFragment extends AbsPassportFragment implements ActivePassportApi.SignInListener {

    private static final String LOGTAG = "AbsSignInFragment";

    public static final String TAG = "AbsSignInFragment";

    /**
     * Arguments.get writes DEFAULT_LAYOUT_ID when it is given a layoutId of -1; the other defaults
     * are view ids beside it in the same R class.
     */
    protected static final int DEFAULT_LAYOUT_ID = R.layout.signin_layout;
    protected static final int DEFAULT_EMAIL_ID = R.id.signin_email_edtxt;
    protected static final int DEFAULT_PWD_ID = R.id.signin_pwd_edtxt;
    protected static final int DEFAULT_SIGN_IN_BTN_ID = R.id.signin_button;
    protected static final int DEFAULT_FB_SIGN_IN_BTN_ID = R.id.signin_facebook_txtvw;
    protected static final int DEFAULT_FORGOT_PWD_BTN_ID = R.id.signin_forgot_txtvw;
    protected static final int DEFAULT_JOIN_BTN_ID = R.id.signin_join_txtvw;

    /**
     * Keys under which Arguments.get stores the view ids. The layout id and the linked screens'
     * arguments are written under literal keys in get() instead.
     */
    protected static final String BUNDLE_EMAIL_EDIT_ID = "email_edit_text_res_id";
    protected static final String BUNDLE_PWD_EDIT_ID = "pwd_edit_text_res_id";
    protected static final String BUNDLE_SIGN_IN_BUTTON_ID = "sign_in_button_res_id";
    protected static final String BUNDLE_FB_SIGN_IN_BUTTON_ID = "facebook_sign_in_button_res_id";
    protected static final String BUNDLE_FORGOT_PWD_BUTTON_ID = "forgot_pwd_button_res_id";
    protected static final String BUNDLE_JOIN_BUTTON_ID = "join_button_res_id";
    protected static final String BUNDLE_PRIVACY_POLICY_ID = "privacy_policy_id";

    /**
     * Bound by subclasses. actionSignIn throws if either is still null, and signIn reads both each
     * time it runs.
     */
    protected EditText mEmailEditText;
    protected EditText mPwdEditText;

    /**
     * FacebookLoginGroup calls this once Facebook reports success, before its Graph and passport
     * requests start. The loading indicator therefore covers those requests until onSignedIn or
     * onSignInFailed hides it.
     */
    private final FacebookLoginGroup.FbLoginListener mFbLoginListener = new FacebookLoginGroup.FbLoginListener() {
        @Override
        public void onFbLoginSucceed() {
            showLoading(getString(R.string.signin_loading_txt));
        }
    };

    protected abstract void actionForgotPassword();

    /**
     * Called by onSignInFailed when the error code is PSW_NOT_QUALFIED.
     */
    protected abstract void actionResetPassword();

    protected abstract void actionJoin();

    protected abstract ActiveJoinFragment createJoinFragment();

    protected abstract ActiveJoinFragment createJoinFragment(ActiveJoinFragment.Arguments args);

    /**
     * The order matters. The null check fails loudly for a layout without both fields, and the
     * keyboard closes even when validation then rejects the form. Only a valid form reaches
     * signIn(false), so a first attempt never sends reagree.
     */
    @Override
    protected void actionSignIn() {
        Log.d(LOGTAG, LOGTAG + " actionSignIn");
        if (mEmailEditText == null || mPwdEditText == null) {
            throw new RuntimeException("Null EditText when sign in in your sign-in layout.");
        }
        closeKeyboard();
        if (!isFormValidate()) {
            return;
        }
        signIn(false);
    }

    /**
     * Reads both fields at call time, so the reagree retry from the waiver dialog sends whatever
     * the fields hold then. onSignedIn and onSignInFailed each hide the loading indicator shown
     * here.
     */
    private void signIn(boolean reAgree) {
        showLoading(getString(R.string.signin_loading_txt));
        passportApi.signIn(mEmailEditText.getText().toString(), mPwdEditText.getText().toString(), reAgree, this);
    }

    /**
     * No loading indicator is shown yet. It waits for mFbLoginListener, because the user may still
     * cancel the Facebook login, and onSignInFailed ignores that case.
     */
    protected void actionFacebookSignIn() {
        closeKeyboard();
        passportApi.facebookLogin(this, this, mFbLoginListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is needed: FacebookLoginGroup's callbacks only fire once its
        // CallbackManager sees the result of the login activity.
        passportApi.facebookActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSignedIn(PassportEvent.Type eventType, PassportSession session) {
        Log.d(LOGTAG, LOGTAG + " onSignedIn " + session);
        hideLoading();
        // When the fragment has no Context, the session is not stored but the event is still
        // published.
        if (session != null && getContext() != null) {
            session.storeSession(getContext());
        }
        publishEvent(PassportEvent.SignInEvent(eventType, session, null));
    }

    /**
     * A password the service no longer accepts leads to reset password, an expired waiver to
     * agreeing again (the same sign-in with reagree), a cancelled Facebook login to nothing; any
     * other failure is shown and published.
     */
    @Override
    public void onSignInFailed(PassportEvent.Type eventType, VolleyError error) {
        Log.e(LOGTAG, "SignInFailedException", error);
        hideLoading();
        // Only a PassportError carries a code. Any other VolleyError gets null, which matches none
        // of the cases below and ends in the generic dialog, or only the event when detached.
        String code = error instanceof PassportError ? ((PassportError) error).getErrorCode() : null;
        // Goes straight to reset password, with no dialog and no event.
        if ("PSW_NOT_QUALFIED".equals(code)) {
            actionResetPassword();
            return;
        }
        // A cancelled Facebook login (the "cancel" code from FacebookLoginGroup.onCancel) ends
        // silently for FbSignIn and FbSignUp. A "cancel" code with any other type falls through.
        if ("cancel".equals(code)
                && (PassportEvent.Type.FbSignIn == eventType || PassportEvent.Type.FbSignUp == eventType)) {
            return;
        }
        // Dialogs need a Context. When detached, the failure is only published, so a
        // WAIVER_EXPIRED error is then published like any other and not offered again.
        if (getContext() == null) {
            publishEvent(PassportEvent.SignInEvent(eventType, null, error));
            return;
        }
        // Publishes no event. Agreeing calls signIn(true) with the current field values, and that
        // result arrives here or in onSignedIn again.
        if ("WAIVER_EXPIRED".equals(code)) {
            showErrorDialogWithAction(getContext(), getString(R.string.dialog_waiver_expired_title),
                    getString(R.string.dialog_waiver_expired_txt), getString(R.string.waiver_agree_txt),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signIn(true);
                        }
                    });
            return;
        }
        // Every other failure is both shown and published, in that order.
        showErrorDialog(getContext(), getErrorMessage(error));
        publishEvent(PassportEvent.SignInEvent(eventType, null, error));
    }

    @Override
    protected void closeKeyboard() {
        // Hides the keyboard for both sign-in fields through the base class's one-view overload.
        closeKeyboard(mEmailEditText);
        closeKeyboard(mPwdEditText);
    }

    /**
     * Builder for the sign-in fragment's Bundle; a layoutId of -1 selects DEFAULT_LAYOUT_ID and ids
     * never added are written as 0 (the defaults). The other screens' arguments travel along so
     * each screen reached from here is built the same way.
     */
    public static class Arguments extends AbsPassportFragment.Arguments {
        /**
         * Arguments of the screens reachable from sign-in. Each stays null until added, and get()
         * then stores null under its key.
         */
        private AbsJoinFragment.Arguments joinArguments;
        private AbsForgotPwdFragment.Arguments forgotPwdArguments;
        private AbsForgotPwdFragment.Arguments resetPwdArguments;
        private Arguments signInArguments;

        /**
         * Each id stays 0 until its add method is called.
         */
        private int emailEditTextId;
        private int passwordEditTextId;
        private int signInButtonId;
        private int signInWithFbButtonId;
        private int forgotPwdButtonId;
        private int joinButtonId;
        private int privacyPolicyId;

        /**
         * A layoutId of -1 selects DEFAULT_LAYOUT_ID in get().
         */
        public Arguments(int layoutId) {
            super(layoutId);
        }

        /**
         * Each add method overwrites any earlier value and returns this, so calls chain, e.g. new
         * Arguments(-1).addEmailEditText(a).addPasswordEditText(b).get().
         */
        public Arguments addEmailEditText(int emailEditTextId) {
            this.emailEditTextId = emailEditTextId;
            return this;
        }

        public Arguments addPasswordEditText(int passwordEditTextId) {
            this.passwordEditTextId = passwordEditTextId;
            return this;
        }

        public Arguments addSignInButton(int signInButtonId) {
            this.signInButtonId = signInButtonId;
            return this;
        }

        public Arguments addSignInWithFbButton(int signInWithFbButtonId) {
            this.signInWithFbButtonId = signInWithFbButtonId;
            return this;
        }

        public Arguments addForgotPwdButton(int forgotPwdButtonId) {
            this.forgotPwdButtonId = forgotPwdButtonId;
            return this;
        }

        public Arguments addJoinButton(int joinButtonId) {
            this.joinButtonId = joinButtonId;
            return this;
        }

        public Arguments addPrivacyPolicy(int privacyPolicyId) {
            this.privacyPolicyId = privacyPolicyId;
            return this;
        }

        public Arguments addJoinArguments(AbsJoinFragment.Arguments joinArguments) {
            this.joinArguments = joinArguments;
            return this;
        }

        public Arguments addForgotPwdArguments(AbsForgotPwdFragment.Arguments forgotPwdArguments) {
            this.forgotPwdArguments = forgotPwdArguments;
            return this;
        }

        public Arguments addResetPwdArguments(AbsForgotPwdFragment.Arguments resetPwdArguments) {
            this.resetPwdArguments = resetPwdArguments;
            return this;
        }

        /**
         * Stores the given Arguments for get() to write under sign_in_fragment_arguments.
         */
        public Arguments addSelf(Arguments signInArguments) {
            this.signInArguments = signInArguments;
            return this;
        }

        @Override
        public Bundle get() {
            Bundle bundle = new Bundle();
            bundle.putInt("bundle_layout_id", -1 == layoutId ? DEFAULT_LAYOUT_ID : layoutId);
            bundle.putInt(BUNDLE_EMAIL_EDIT_ID, emailEditTextId);
            bundle.putInt(BUNDLE_PWD_EDIT_ID, passwordEditTextId);
            bundle.putInt(BUNDLE_SIGN_IN_BUTTON_ID, signInButtonId);
            bundle.putInt(BUNDLE_FB_SIGN_IN_BUTTON_ID, signInWithFbButtonId);
            bundle.putInt(BUNDLE_FORGOT_PWD_BUTTON_ID, forgotPwdButtonId);
            bundle.putInt(BUNDLE_JOIN_BUTTON_ID, joinButtonId);
            bundle.putInt(BUNDLE_PRIVACY_POLICY_ID, privacyPolicyId);

            // The join screen's arguments go under sign_up_fragment_arguments, not under a join
            // key.
            bundle.putSerializable("sign_up_fragment_arguments", joinArguments);
            bundle.putSerializable("forgot_pwd_fragment_arguments", forgotPwdArguments);
            bundle.putSerializable("sign_in_fragment_arguments", signInArguments);
            bundle.putSerializable("reset_pwd_fragment_arguments", resetPwdArguments);
            return bundle;
        }
    }
}
