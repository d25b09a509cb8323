/*
 * Starts passport work (password sign-in, account creation, password reset, configuration fetch
 * and Facebook login) and passes each outcome to the caller's listener by posting it on the
 * Handler given at construction. Requests either go onto the shared ActivePassport queue or are
 * run by the request group classes, which report to a wrapped listener. Only the Facebook screen
 * login keeps its group in a field, so facebookLogin must come before facebookActivityResult for
 * the result to reach that group.
 */
package com.pelvivio.passport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.data.Waiver;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.fragments.AbsJoinFragment;
import com.pelvivio.passport.groups.ConfigurationRequestGroup;
import com.pelvivio.passport.groups.FacebookLoginGroup;
import com.pelvivio.passport.groups.SignInGroup;
import com.pelvivio.passport.network.CreateUserRequest;
import com.pelvivio.passport.network.ForgotPasswordRequest;
import com.pelvivio.passport.network.parameters.CreateUserParametersFactory;
import com.pelvivio.passport.network.parameters.ForgotPasswordParametersFactory;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The passport jobs as the screens and the app call them; every listener is called through the
 * given Handler.
 */
public class ActivePassportApi {

    /**
     * The type tells which path finished, for example FbSignUp or FbSignIn from facebookLogin, so
     * one listener can serve several sign-in paths.
     */
    public interface SignInListener {
        void onSignedIn(PassportEvent.Type type, PassportSession session);

        void onSignInFailed(PassportEvent.Type type, VolleyError error);
    }

    public interface SignUpListener {
        void onSignedUp(PassportSession session);

        void onSignUpFailed(VolleyError error);
    }

    public interface ForgotPasswordListener {
        void onPasswordForgotten();

        void onForgotPasswordFailed(VolleyError error);
    }

    /**
     * Every listener callback is posted here, so the Handler's Looper decides the thread that
     * callbacks run on.
     */
    private final Handler mHandler;
    /**
     * Each facebookLogin call sets this and replaces any earlier group; only
     * facebookActivityResult reads it.
     */
    private FacebookLoginGroup mFacebookLoginGroup;

    public ActivePassportApi(Handler handler) {
        mHandler = handler;
    }

    public void signIn(String email, String password, SignInListener listener) {
        signIn(email, password, false, listener);
    }

    /**
     * reAgree accepts the waivers again, for an account whose waiver expired.
     */
    public void signIn(String email, String password, boolean reAgree, SignInListener listener) {
        // The group is not kept. It receives the posted wrapper, so its results are posted again
        // on mHandler from whatever thread it calls.
        new SignInGroup(null, email, password, reAgree, posted(listener));
    }

    /**
     * birthday is the screens' MM/dd/yyyy; the account is created with passwordrepeat = password.
     */
    public void join(String firstName, String lastName, final String email, String password, String birthday,
                     final SignUpListener listener) {
        Date dob;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range date such as 13/01/2000
            // rolls over to January 2001 instead of failing; only text that does not fit the
            // pattern reaches the catch.
            dob = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(birthday);
        } catch (ParseException e) {
            // A bad date fails like a network failure, as a PassportError with a message resource.
            // It is posted rather than called directly, so the listener still runs on the
            // Handler's thread.
            final VolleyError error = new PassportError("INVALID_DOB", R.string.dialog_novalid_txt);
            mHandler.post(() -> listener.onSignUpFailed(error));
            return;
        }
        CreateUserParametersFactory factory = CreateUserParametersFactory.createTokenFactory()
                .setFirstname(firstName)
                .setLastname(lastName)
                .setEmail(email)
                .setPassword(password)
                .setPasswordrepeat(password)
                .setDateOfBirth(dob);
        // Both outcomes are posted to mHandler, so the listener runs in a later message and never
        // inside the request's own callback.
        ActivePassport.getQueue().add(new CreateUserRequest(factory.build(), email,
                new CreateUserRequest.CreateUserListener() {
                    @Override
                    public void onSuccessResponse(PassportSession session) {
                        mHandler.post(() -> listener.onSignedUp(session));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mHandler.post(() -> listener.onSignUpFailed(error));
                    }
                }));
    }

    public void resetPassword(String email, final ForgotPasswordListener listener) {
        // Only the email is sent. Success carries no data, so onPasswordForgotten takes no
        // argument.
        ActivePassport.getQueue().add(new ForgotPasswordRequest(
                ForgotPasswordParametersFactory.createForgotPasswordFactory().setEmail(email).build(),
                new ForgotPasswordRequest.ForgotPasswordRequestListener() {
                    @Override
                    public void onSuccessResponse() {
                        mHandler.post(() -> listener.onPasswordForgotten());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mHandler.post(() -> listener.onForgotPasswordFailed(error));
                    }
                }));
    }

    public void fetchConfigurations(Context context, final ConfigurationRequestGroup.FetchConfigurationListener listener) {
        // The caller's listener is wrapped rather than passed through, so its waiver list or its
        // error arrives through mHandler.
        new ConfigurationRequestGroup(context, new ConfigurationRequestGroup.FetchConfigurationListener() {
            @Override
            public void onFetchConfigSucceed(ArrayList<Waiver> response) {
                mHandler.post(() -> listener.onFetchConfigSucceed(response));
            }

            @Override
            public void onFetchConfigFailed(VolleyError error) {
                mHandler.post(() -> listener.onFetchConfigFailed(error));
            }
        });
    }

    /**
     * Opens the Facebook login from the fragment: a join screen signs up (FbSignUp), any other
     * signs in (FbSignIn). Its result must be handed to facebookActivityResult.
     */
    public void facebookLogin(Fragment fragment, SignInListener listener, FacebookLoginGroup.FbLoginListener fbLoginListener) {
        // The fragment's class alone decides the type: any AbsJoinFragment subclass gives
        // FbSignUp, and every other fragment gives FbSignIn.
        PassportEvent.Type type = fragment instanceof AbsJoinFragment
                ? PassportEvent.Type.FbSignUp : PassportEvent.Type.FbSignIn;
        // Stored so that facebookActivityResult can forward the activity result. fbLoginListener
        // is handed over as given, without the posting wrapper.
        mFacebookLoginGroup = new FacebookLoginGroup(fragment, type, posted(listener), fbLoginListener);
    }

    public void facebookActivityResult(int requestCode, int resultCode, Intent data) {
        // This is null before any facebookLogin call, and then the result is dropped.
        if (mFacebookLoginGroup != null) {
            mFacebookLoginGroup.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Signs in with the Facebook token already held, without the login screen.
     */
    public void fbTokenLogin(Context context, SignInListener listener) {
        // Wrapped first, so even the immediate failure below is posted instead of being called
        // inline on the caller's stack.
        SignInListener postedListener = posted(listener);
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A missing or expired token fails at once with FbSignIn, and no request is made.
        if (token == null || token.isExpired()) {
            postedListener.onSignInFailed(PassportEvent.Type.FbSignIn,
                    new PassportError("NO_FACEBOOK_TOKEN", R.string.passport_error_fb_no_token));
            return;
        }
        // This group is not stored in mFacebookLoginGroup, so facebookActivityResult does not
        // reach it.
        new FacebookLoginGroup(context, token, postedListener);
    }

    /**
     * Every sign-in path uses this wrapper, which posts each callback to mHandler with the same
     * type and the same session or error.
     */
    private SignInListener posted(final SignInListener listener) {
        return new SignInListener() {
            @Override
            public void onSignedIn(PassportEvent.Type type, PassportSession session) {
                mHandler.post(() -> listener.onSignedIn(type, session));
            }

            @Override
            public void onSignInFailed(PassportEvent.Type type, VolleyError error) {
                mHandler.post(() -> listener.onSignInFailed(type, error));
            }
        };
    }
}
