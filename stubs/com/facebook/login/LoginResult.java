// Stand-in for the Facebook Android SDK's com.facebook.login.LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken mAccessToken;
    private final Set<String> mGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        mAccessToken = accessToken;
        mGrantedPermissions = grantedPermissions;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /**
     * Holds every requested permission, not only those the SDK finds granted.
     */
    public Set<String> getRecentlyGrantedPermissions() {
        return mGrantedPermissions;
    }
}
