/*
 * Runs a Facebook sign-in in up to three steps. The first constructor registers callbacks and
 * opens the Facebook login; the second skips the login and starts from a token Facebook already
 * holds. Both reach loginWithToken, which asks Graph /me for the account fields. It then calls
 * passportLogin, which sends the token to the passport's Facebook login request on the shared
 * queue. Every outcome ends in a call to the SignInListener tagged with mType. The login screen's
 * result only arrives once the host passes its activity result to onActivityResult.
 */
package com.pelvivio.passport.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.ActivePassportApi;
import com.pelvivio.passport.R;
import com.pelvivio.passport.data.FacebookUser;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.network.FacebookLoginRequest;
import com.pelvivio.passport.network.TokenRequest;
import com.pelvivio.passport.network.parameters.FacebookLoginParametersFactory;
import com.pelvivio.passport.server.FbWithoutEmailError;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook sign-in: the Facebook login (or the token Facebook already holds), Graph /me for the
 * account, then the passport's fblogin with the token; a cancelled login fails with code "cancel",
 * an account without email with FbWithoutEmailError.
 */
public class FacebookLoginGroup extends PassportGroup {

    public interface FbLoginListener {
        void onFbLoginSucceed();
    }

    /**
     * Always requested. Email matters because loginWithToken fails any account without one.
     */
    private static final String[] READ_PERMISSIONS = {"public_profile", "email"};
    /**
     * Fields asked of /me. FacebookUser is built from the answer, and its email becomes the
     * session's active username.
     */
    private static final String ME_FIELDS = "id,name,email,first_name,last_name";

    /**
     * Static, so it applies to every later login in the process. setOptionalPermissions copies the
     * list, so later changes to the caller's list have no effect, and null resets it to none.
     */
    private static List<String> sOptionalPermissions = new ArrayList<>();

    private final PassportEvent.Type mType;
    private final ActivePassportApi.SignInListener mListener;
    /**
     * Null for the token constructor, which makes onActivityResult return false.
     */
    private final CallbackManager mCallbackManager;

    public static void setOptionalPermissions(List<String> permissions) {
        sOptionalPermissions = permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions);
    }

    /**
     * Opens the Facebook login from the fragment; its result comes back through onActivityResult.
     */
    public FacebookLoginGroup(Fragment fragment, PassportEvent.Type type,
                              ActivePassportApi.SignInListener listener, final FbLoginListener fbLoginListener) {
        super(fragment.getContext());
        mType = type;
        mListener = listener;
        // Each group gets its own CallbackManager, and registerCallback on the shared LoginManager
        // ties the login's results to the callbacks below.
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The UI hook may be null. It runs before the Graph request so the screen can show
                // progress.
                if (fbLoginListener != null) {
                    fbLoginListener.onFbLoginSucceed();
                }
                loginWithToken(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                // The "cancel" code lets the sign-in screen drop this failure silently.
                mListener.onSignInFailed(mType, new PassportError("cancel", R.string.passport_error_fb_cancel));
            }

            @Override
            public void onError(FacebookException error) {
                mListener.onSignInFailed(mType, new PassportError("facebook", error.getMessage()));
            }
        });

        // Order is kept and duplicates are skipped. With optional permissions [email,
        // user_friends], the list becomes public_profile, email, user_friends.
        List<String> permissions = new ArrayList<>();
        for (String permission : READ_PERMISSIONS) {
            permissions.add(permission);
        }
        for (String permission : sOptionalPermissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        // Opens the login from the fragment, so its result goes to that fragment's
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
    }

    /**
     * Signs in with a token Facebook already holds, without the login screen.
     */
    public FacebookLoginGroup(Context context, AccessToken token, ActivePassportApi.SignInListener listener) {
        super(context);
        mType = PassportEvent.Type.FbSignIn;
        mListener = listener;
        mCallbackManager = null;
        loginWithToken(token);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when this group's CallbackManager handled the result.
        return mCallbackManager != null && mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void loginWithToken(final AccessToken token) {
        // /me runs asynchronously, and its callback carries out the remaining steps.
        GraphRequest me = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph call failed. The message is the Graph error's, or
                // null when there is none.
                if (object == null) {
                    mListener.onSignInFailed(mType, new PassportError("facebook",
                            response.getError() != null ? response.getError().getErrorMessage() : null));
                    return;
                }
                FacebookUser user = new FacebookUser(object);
                // An empty or missing email stops the sign-in with FbWithoutEmailError, which
                // carries the user.
                if (TextUtils.isEmpty(user.getEmail())) {
                    mListener.onSignInFailed(mType, new FbWithoutEmailError(user));
                    return;
                }
                passportLogin(token.getToken(), user);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", ME_FIELDS);
        me.setParameters(parameters);
        me.executeAsync();
    }

    private void passportLogin(String token, final FacebookUser user) {
        TokenRequest.TokenListener listener = new TokenRequest.TokenListener() {
            @Override
            public void onSuccessResponse(PassportSession session) {
                // The Facebook email becomes the active username, as the typed email does in
                // SignInGroup.
                session.setActiveUsername(user.getEmail());
                mListener.onSignedIn(mType, session);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mListener.onSignInFailed(mType, error);
            }
        };
        // request points at the passport call, so PassportGroup.cancel() stops this step.
        request = new FacebookLoginRequest(FacebookLoginParametersFactory.createTokenFactory().setFbat(token).build(),
                token, listener, user);
        ActivePassport.getQueue().add(request);
    }
}
