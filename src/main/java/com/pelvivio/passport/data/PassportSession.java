package com.pelvivio.passport.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * A passport sign-in: the auth code and session cookies of the authorize answer with their expiry,
 * the OAuth tokens of the token answer, the signed-in user (mobile account and/or Facebook
 * account). Kept as one JSON object under the keys the requests write, which is also the form it
 * is cached in.
 */
public class PassportSession {
    private static final String TAG = "PassportSession";

    /**
     * Format of the cookie expiry as the session keeps it ("AUTH_EXPIRE").
     */
    public static final SimpleDateFormat ACTIVE_EXPIRES_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);

    private static final String PREFS_NAME = "active_passport";
    private static final String PREFS_KEY_SESSION = "passport_session";

    private static final String KEY_AUTH_CODE = "authCode";
    private static final String KEY_PASSPORT_ID = "ACTIVEPASSPORTID";
    private static final String KEY_WORKS_COOKIE = "ACTIVEWORKSCOOKIE";
    private static final String KEY_AUTH_EXPIRE = "AUTH_EXPIRE";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_TOKEN_EXPIRE = "TOKEN_EXPIRE";
    private static final String KEY_ACTIVE_USERNAME = "active_username";
    private static final String KEY_MOBILE_USER = "mobile_user";
    private static final String KEY_FACEBOOK_USER = "facebook_user";
    private static final String KEY_LOGIN_BY = "LOGIN_BY";

    private final JSONObject mData;
    private MobileUser mMobileUser;
    private FacebookUser mFacebookUser;

    public PassportSession(JSONObject data) throws JSONException {
        // Copied through its text, so later puts never touch the caller's object.
        mData = new JSONObject(data.toString());
        JSONObject mobileUser = mData.optJSONObject(KEY_MOBILE_USER);
        if (mobileUser != null) {
            try {
                // A mobile_user that Jackson cannot read fails the whole constructor as
                // JSONException. getSessionFromCache turns that into null.
                mMobileUser = new ObjectMapper().readValue(mobileUser.toString(), MobileUser.class);
            } catch (IOException e) {
                throw new JSONException("mobile user: " + e.getMessage());
            }
        }
        // optJSONObject gives null for anything not an object, so a malformed facebook_user is
        // skipped rather than failing.
        JSONObject facebookUser = mData.optJSONObject(KEY_FACEBOOK_USER);
        if (facebookUser != null) {
            mFacebookUser = new FacebookUser(facebookUser);
        }
    }

    /**
     * A Facebook-only sign-in: no passport cookies, so the auth counts as expired.
     */
    public PassportSession(FacebookUser facebookUser) {
        mData = new JSONObject();
        try {
            // No AUTH_EXPIRE is written, so isAuthExpired is true for this session.
            mData.put(KEY_LOGIN_BY, 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setFacebookUser(facebookUser);
    }

    public String getAuthCode() {
        return optString(KEY_AUTH_CODE);
    }

    /**
     * The session cookies as a Cookie header value.
     */
    public String getCookies() {
        // A missing cookie shows as the text "null", e.g. "ACTIVEPASSPORTID=null;
        // ACTIVEWORKSCOOKIE=null".
        return KEY_PASSPORT_ID + "=" + optString(KEY_PASSPORT_ID) + "; "
                + KEY_WORKS_COOKIE + "=" + optString(KEY_WORKS_COOKIE);
    }

    /**
     * Takes the access and refresh tokens of a token answer; the access token expires
     * expires_in seconds from now.
     */
    public void setToken(JSONObject token) throws JSONException {
        // access_token is required, since getString throws JSONException without it. A missing
        // refresh_token puts null, which removes the key.
        mData.put(KEY_ACCESS_TOKEN, token.getString(KEY_ACCESS_TOKEN));
        mData.put(KEY_REFRESH_TOKEN, token.optString(KEY_REFRESH_TOKEN, null));
        // A missing expires_in counts as 0, so the token is expired at once. An expires_in of 3600
        // stores now + 3,600,000 ms.
        long expiresIn = token.optLong(KEY_EXPIRES_IN, 0);
        mData.put(KEY_TOKEN_EXPIRE, System.currentTimeMillis() + expiresIn * 1000);
    }

    public String getAccessToken() {
        return optString(KEY_ACCESS_TOKEN);
    }

    public String getRefreshToken() {
        return optString(KEY_REFRESH_TOKEN);
    }

    public String getActiveUsername() {
        return optString(KEY_ACTIVE_USERNAME);
    }

    public void setActiveUsername(String username) {
        put(KEY_ACTIVE_USERNAME, username);
    }

    public MobileUser getMobileUser() {
        return mMobileUser;
    }

    public void setMobileUser(MobileUser mobileUser) {
        mMobileUser = mobileUser;
        try {
            // null removes the key, so a session reloaded from cache also has no mobile user.
            put(KEY_MOBILE_USER, mobileUser == null ? null
                    : new JSONObject(new ObjectMapper().writeValueAsString(mobileUser)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public FacebookUser getFacebookUser() {
        return mFacebookUser;
    }

    public void setFacebookUser(FacebookUser facebookUser) {
        mFacebookUser = facebookUser;
        try {
            put(KEY_FACEBOOK_USER, facebookUser == null ? null : facebookUser.toJSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when no cookie expiry is known or it has passed.
     */
    public boolean isAuthExpired() {
        String expires = optString(KEY_AUTH_EXPIRE);
        if (expires == null) {
            return true;
        }
        try {
            Date expiresDate;
            // Locks on the shared format; see ACTIVE_EXPIRES_SDF.
            synchronized (ACTIVE_EXPIRES_SDF) {
                expiresDate = ACTIVE_EXPIRES_SDF.parse(expires);
            }
            // An expiry equal to now counts as expired.
            return !expiresDate.after(new Date());
        } catch (ParseException e) {
            Log.w(TAG, "Expires format error", e);
            return true;
        }
    }

    /**
     * True when no access token was taken or its lifetime has passed.
     */
    public boolean isTokenExpired() {
        // No TOKEN_EXPIRE means setToken was never called.
        if (!mData.has(KEY_TOKEN_EXPIRE)) {
            return true;
        }
        return mData.optLong(KEY_TOKEN_EXPIRE) <= System.currentTimeMillis();
    }

    public void storeSession(Context context) {
        // apply writes in the background. The stored text is the same JSON the constructor reads
        // back.
        prefs(context).edit().putString(PREFS_KEY_SESSION, mData.toString()).apply();
    }

    /**
     * The session stored last, or null when none is (or it cannot be read).
     */
    public static PassportSession getSessionFromCache(Context context) {
        String stored = prefs(context).getString(PREFS_KEY_SESSION, null);
        if (stored == null) {
            return null;
        }
        try {
            // Any unreadable form, including a bad mobile_user, gives null instead of throwing.
            return new PassportSession(new JSONObject(stored));
        } catch (JSONException e) {
            Log.w(TAG, "Cached session unreadable", e);
            return null;
        }
    }

    public static void clear(Context context) {
        prefs(context).edit().remove(PREFS_KEY_SESSION).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used so the lookup holds no activity.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String optString(String key) {
        // Missing keys and JSON null both give null rather than "null".
        return mData.isNull(key) ? null : mData.optString(key);
    }

    /**
     * null removes the key, so absent and null read the same.
     */
    private void put(String key, Object value) {
        try {
            if (value == null) {
                mData.remove(key);
            } else {
                mData.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Shows only username and expiry, never tokens or cookies.
        return "PassportSession{username=" + getActiveUsername() + ", authExpired=" + isAuthExpired() + "}";
    }
}
