/*
 * Configures a sign-in library through static state shared by all instances. Each constructor
 * stores a Volley request queue, builds an Environment from an ENV value or a base URL, sets the
 * app id, secret and redirect URL, and records the user-info flag, plus the app name in some
 * forms; static getters expose all of this. Instance methods return new sign-in, sign-up and
 * forgot-password fragments, read a cached session while rejecting expired tokens, and log out
 * through LogoutGroup or the Facebook LoginManager. UiBinding links those screens' argument
 * objects to one another and needs the environment to exist already.
 */
package com.pelvivio.passport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.env.Environment;
import com.pelvivio.passport.env.Environments;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.event.PassportLifecycleEvent;
import com.pelvivio.passport.fragments.AbsForgotPwdFragment;
import com.pelvivio.passport.fragments.AbsJoinFragment;
import com.pelvivio.passport.fragments.AbsSignInFragment;
import com.pelvivio.passport.fragments.ForgotPasswordFragment;
import com.pelvivio.passport.fragments.SignInFragment;
import com.pelvivio.passport.fragments.SignUpFragment;
import com.pelvivio.passport.groups.FacebookLoginGroup;
import com.pelvivio.passport.groups.LogoutGroup;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.RequestQueue;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.List;

public class ActivePassport {
    public static boolean DEBUG;

    /**
     * Fixed base URLs for the login environments; the deprecated constructor takes a base URL
     * directly instead of an ENV value.
     */
    public static final String PINT_ENVIRONMENT = "https://login-pint.dev.example";
    public static final String INT_ENVIRONMENT = "https://login-int.dev.example";
    public static final String QA_ENVIRONMENT = "https://login-qa.dev.example";
    public static final String REG_ENVIRONMENT = "https://login-reg.dev.example";
    public static final String STAGE_ENVIRONMENT = "https://login-stage.dev.example";
    public static final String PRODUCTION_ENVIRONMENT = "https://login.example";

    // Default Passport API version
    private static Integer mApiVersion = 3;

    public enum ENV {
        PINT,
        INT,
        QA,
        REG,
        PERF,
        STAGE,
        PROD
    }

    /**
     * Every constructor replaces this, so the most recently constructed instance decides what
     * getEnvironment and UiBinding see.
     */
    private static Environment mEnvironment;

    private static String mAppName;
    /**
     * The boolean constructor sets it from its argument, the deprecated and five-argument forms
     * set it to false, and the app name form sets it to true.
     */
    private static boolean mNeedsUserInfo;


    private static RequestQueue queue;

    /**
     * Turns off advertiser ID collection and automatic app event logging in the Facebook SDK;
     * every constructor ends with this call.
     */
    private void facebookInit() {
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }

    /**
     * Builds the environment from a raw base URL, clears the user-info flag and leaves the app
     * name unchanged.
     */
    @Deprecated
    public ActivePassport(RequestQueue queue, String baseUrl, String appId, String appSecret, String redirectUrl) {
        ActivePassport.queue = queue;
        mEnvironment = Environments.build(baseUrl);
        mEnvironment.setAppId(appId);
        mEnvironment.setAppSecret(appSecret);
        mEnvironment.setRedirectUrl(redirectUrl);
        Log.d("PassportRequest", "mEnvironment appId=" + mEnvironment.getAppId());
        mNeedsUserInfo = false;
        facebookInit();
    }

    public ActivePassport(RequestQueue queue, ENV env, String appId, String appSecret, String redirectUrl, boolean needsUserInfo) {
        ActivePassport.queue = queue;
        ActivePassport.mEnvironment = Environments.build(env);
        ActivePassport.mEnvironment.setAppId(appId);
        ActivePassport.mEnvironment.setAppSecret(appSecret);
        ActivePassport.mEnvironment.setRedirectUrl(redirectUrl);
        mNeedsUserInfo = needsUserInfo;
        // Clearing it stops an app name from an earlier construction carrying over into this
        // configuration.
        mAppName = null;
        facebookInit();
    }

    public ActivePassport(RequestQueue queue, ENV env, String appId, String appSecret, String redirectUrl, String appName) {
        ActivePassport.queue = queue;
        ActivePassport.mEnvironment = Environments.build(env);
        ActivePassport.mEnvironment.setAppId(appId);
        ActivePassport.mEnvironment.setAppSecret(appSecret);
        ActivePassport.mEnvironment.setRedirectUrl(redirectUrl);
        ActivePassport.mAppName = appName;
        ActivePassport.mNeedsUserInfo = true;
        facebookInit();
    }

    public ActivePassport(RequestQueue queue, ENV env, String appId, String appSecret, String redirectUrl) {
        // Delegates with needsUserInfo false, which also clears the app name.
        this(queue, env, appId, appSecret, redirectUrl, false);
    }

    public static String getAppName() {
        return mAppName;
    }

    public static Integer getApiVersion() {
        return mApiVersion;
    }

    public Fragment getSignInFragment() {
        return SignInFragment.newInstance(true);
    }

    public Fragment getSignUpFragment() {
        return SignUpFragment.newInstance(true);
    }

    public Fragment getForgotPasswordFragment() {
        return ForgotPasswordFragment.newInstance(true);
    }

    public static boolean isNeedsUserInfo() {
        return mNeedsUserInfo;
    }

    public PassportSession getPassportSessionFromCache(Context context) {
        // Returns null both when nothing is cached and when the cached token has expired. The cast
        // only gives the inner conditional a PassportSession type.
        PassportSession session = PassportSession.getSessionFromCache(context);

        return (session == null) ? null :
                session.isTokenExpired() ?
                        (PassportSession) null :
                        session;
    }

    public void logoutFromPassport(Activity activity) {
        new LogoutGroup(activity);
    }

    public void logoutFromPassport(Context context, PassportEventListener listener) {
        new LogoutGroup(context, listener);
    }

    @Deprecated
    public void logoutFromPassport(Context context, PassportListener listener) {
        new LogoutGroup(context, listener);
    }

    public void logoutFromFacebook(Context context) {
        // Initializes the SDK with the application context only when it is not yet initialized,
        // since LoginManager needs an initialized SDK.
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        LoginManager.getInstance().logOut();
    }

    public static RequestQueue getQueue() {
        return queue;
    }

    public void setOptionalFacebookPermissions(List<String> permissions) {
        // Forwards to a static setter, so the permissions apply across all instances, not just
        // this one.
        FacebookLoginGroup.setOptionalPermissions(permissions);
    }

    public static Environment getEnvironment() {
        return mEnvironment;
    }

    @Deprecated
    public interface PassportListener {

        void reportError(PassportError error, String displayed);

        PassportError consumePassportError();

        void onGotSession(PassportSession session);

        void onForgotPasswordCompleted();

        boolean onVerifyEmail(String email);

        void onFragmentChanged(Fragment withRepaintedHeader);

        String getEmail();

        void onFinishRevokeRefreshToken();

        void onFinishedLogout();

        void onErrorResponse(Exception e);
    }

    public interface PassportEventListener {
        void onPassportEvent(PassportEvent event);

    }

    public interface PassportUiListener {
        void showLoading(String message);

        void hideLoading();

        void showErrorDialog(Context context, String errorMessage);

        void showErrorDialogWithAction(Context context, String title, String msg,
                                       String actionText, DialogInterface.OnClickListener actionHandler);
    }

    public interface PassportLifecycleListener {
        void onPassportLifecycle(PassportLifecycleEvent event);
    }

    public interface PassportUiTransitionListener {
        void pushFragment(int viewId, Fragment fragment, String tagname);
    }

    /**
     * Holds the argument objects for the sign-in, join, forgot-password and reset-password screens
     * and links them to one another when bound.
     */
    public static class UiBinding {
        private AbsSignInFragment.Arguments signInArgs;
        private AbsJoinFragment.Arguments joinArgs;
        private AbsForgotPwdFragment.Arguments forgotPwdArgs;
        private AbsForgotPwdFragment.Arguments resetPwdArgs;


        public UiBinding(AbsSignInFragment.Arguments signInArgs, AbsJoinFragment.Arguments signUpArgs,
                         AbsForgotPwdFragment.Arguments forgotPwdArgs, AbsForgotPwdFragment.Arguments resetPwdArgs) {
            this.signInArgs = signInArgs;
            this.joinArgs = signUpArgs;
            this.forgotPwdArgs = forgotPwdArgs;
            this.resetPwdArgs = resetPwdArgs;
        }

        /**
         * Also sets the locale on the shared environment, so an ActivePassport must already have
         * been constructed; otherwise getEnvironment returns null and this call throws.
         */
        public UiBinding(AbsSignInFragment.Arguments signInArgs, AbsJoinFragment.Arguments signUpArgs,
                         AbsForgotPwdFragment.Arguments forgotPwdArgs, AbsForgotPwdFragment.Arguments resetPwdArgs, String locale) {
            this.signInArgs = signInArgs;
            this.joinArgs = signUpArgs;
            this.forgotPwdArgs = forgotPwdArgs;
            this.resetPwdArgs = resetPwdArgs;
            ActivePassport.getEnvironment().setLocale(locale);
        }

        public AbsSignInFragment.Arguments bindWithSignIn() {
            if (checkValidation() == false)
                return null;

            // Clears join's links to forgot-password and sign-in first, so in this binding join
            // does not point back to sign-in.
            joinArgs.addForgotPwdArguments(null).addSignInArguments(null);

            // Sign-in receives join, forgot and reset arguments (reset may be null), then a
            // reference to itself.
            return signInArgs.addJoinArguments(joinArgs).addForgotPwdArguments(forgotPwdArgs)
                    .addResetPwdArguments(resetPwdArgs)
                    .addSelf(signInArgs);
        }

        public AbsJoinFragment.Arguments bindWithJoin() {
            if (checkValidation() == false)
                return null;

            // The reverse of bindWithSignIn: sign-in loses its join and forgot links but keeps the
            // reset link.
            signInArgs.addJoinArguments(null)
                    .addForgotPwdArguments(null)
                    .addResetPwdArguments(resetPwdArgs);

            // Join is linked only to sign-in and forgot-password; the reset arguments reach it
            // only through sign-in.
            return joinArgs.addSignInArguments(signInArgs).addForgotPwdArguments(forgotPwdArgs)
                    .addSelf(joinArgs);
        }

        /**
         * Requires the sign-in, join and forgot arguments; reset may be null, so both bind methods
         * pass a possibly null reset entry along.
         */
        private boolean checkValidation() {
            if (signInArgs == null)
                return false;
            if (joinArgs == null)
                return false;
            if (forgotPwdArgs == null)
                return false;
            return true;
        }

    }
}
