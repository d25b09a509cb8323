package com.pelvivio.passport.server;

import com.pelvivio.passport.R;
import com.pelvivio.passport.data.FacebookUser;

/**
 * A Facebook login whose account shares no email, so no passport account can be matched; the
 * Facebook user is kept so the app can still sign in with Facebook alone.
 */
public class FbWithoutEmailError extends PassportError {
    private final FacebookUser mFacebookUser;

    public FbWithoutEmailError(FacebookUser facebookUser) {
        // No text is given, so getMessage() is null and the screen must resolve the string
        // resource instead.
        super("EMAIL_CANNOT_BE_EMPTY", R.string.passport_error_fb_email_cannot_empty);
        mFacebookUser = facebookUser;
    }

    public FacebookUser getFacebookUser() {
        return mFacebookUser;
    }
}
