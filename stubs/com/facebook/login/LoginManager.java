// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager. The login opens the
// (stand-in) Facebook login page for a result, as the SDK does; the page's answer is read from the
// result: RESULT_OK with EXTRA_ACCESS_TOKEN, EXTRA_USER_ID, EXTRA_EXPIRES_IN (seconds) and the
// account's Graph fields (id from EXTRA_USER_ID, EXTRA_NAME, EXTRA_EMAIL, EXTRA_FIRST_NAME,
// EXTRA_LAST_NAME) is a login, RESULT_OK with EXTRA_ERROR an error, anything else a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    /** The SDK's login request code (CallbackManagerImpl.RequestCodeOffset.Login). */
    public static final int LOGIN_REQUEST_CODE = 64206;

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager sInstance;

    private Set<String> mRequestedPermissions = new LinkedHashSet<>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        mRequestedPermissions = new LinkedHashSet<>(permissions);
        Intent intent = new Intent(fragment.getContext(), FacebookActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, mRequestedPermissions.toArray(new String[0]));
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (data.hasExtra(EXTRA_ACCESS_TOKEN)) {
                    AccessToken token = toAccessToken(data);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token, mRequestedPermissions));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Only the current token is cleared; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static AccessToken toAccessToken(Intent data) {
        String userId = data.getStringExtra(EXTRA_USER_ID);
        JSONObject profile = new JSONObject();
        try {
            profile.put("id", userId);
            profile.put("name", data.getStringExtra(EXTRA_NAME));
            profile.put("email", data.getStringExtra(EXTRA_EMAIL));
            profile.put("first_name", data.getStringExtra(EXTRA_FIRST_NAME));
            profile.put("last_name", data.getStringExtra(EXTRA_LAST_NAME));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        // The expiry comes from the extra, not from Facebook's reply. When the extra is absent it
        // is one hour, 3600 × 1000 = 3,600,000 ms after now.
        long expiresIn = data.getLongExtra(EXTRA_EXPIRES_IN, 3600);
        return new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), userId,
                new Date(System.currentTimeMillis() + expiresIn * 1000), profile);
    }
}
