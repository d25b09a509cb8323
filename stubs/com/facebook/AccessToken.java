// Stand-in for the Facebook Android SDK's com.facebook.AccessToken: a token the stand-in login
// issued, with its expiry and the account (Graph /me fields) it was issued for.
package com.facebook;

import org.json.JSONObject;

import java.util.Date;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;
    private final JSONObject mProfile;

    /**
     * profile holds the account's Graph fields (id, name, email, first_name, last_name).
     */
    public AccessToken(String token, String userId, Date expires, JSONObject profile) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
        mProfile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Kept in memory only; the SDK also caches the token and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Date getExpires() {
        return mExpires;
    }

    public boolean isExpired() {
        return !mExpires.after(new Date());
    }

    JSONObject getProfile() {
        return mProfile;
    }
}
