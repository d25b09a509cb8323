/*
 * Reports the end of a sign-out to whichever listener it was given. The deprecated
 * PassportListener gets up to three callbacks, and the PassportEventListener gets a LogoutEvent.
 * Both go through finish, which runs once per logout, either inside the constructor or from the
 * revoke request's answer.
 */
package com.pelvivio.passport.groups;

import android.app.Activity;
import android.content.Context;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.network.RevokeRefreshTokenRequest;
import com.pelvivio.passport.network.parameters.RevokeRefreshTokenParametersFactory;
import com.android.volley.VolleyError;

/**
 * Sign-out: the cached session is cleared at once, so the next start is signed out whatever the
 * service answers; its refresh token (if any) is then revoked and the listener told with a
 * LogoutEvent carrying the revoke's error, if it failed.
 */
public class LogoutGroup extends PassportGroup {
    private final ActivePassport.PassportEventListener mEventListener;
    private final ActivePassport.PassportListener mPassportListener;

    /**
     * The activity is told when it is a PassportEventListener.
     */
    public LogoutGroup(Activity activity) {
        // Any other activity gets no listener, so the logout still runs but reports to no one.
        this(activity, activity instanceof ActivePassport.PassportEventListener
                ? (ActivePassport.PassportEventListener) activity : null, null);
    }

    public LogoutGroup(Context context, ActivePassport.PassportEventListener listener) {
        this(context, listener, null);
    }

    @Deprecated
    public LogoutGroup(Context context, ActivePassport.PassportListener listener) {
        this(context, null, listener);
    }

    private LogoutGroup(Context context, ActivePassport.PassportEventListener eventListener,
                        ActivePassport.PassportListener passportListener) {
        super(context);
        mEventListener = eventListener;
        mPassportListener = passportListener;

        // Read before clearing, otherwise the refresh token would already be gone.
        PassportSession session = PassportSession.getSessionFromCache(context);
        PassportSession.clear(context);

        // With no session or no refresh token, the logout finishes at once, inside the
        // constructor, with no error.
        if (session == null || session.getRefreshToken() == null) {
            finish(null);
            return;
        }

        request = new RevokeRefreshTokenRequest(RevokeRefreshTokenParametersFactory.createTokenFactory()
                .setRefreshToken(session.getRefreshToken()).build(),
                new RevokeRefreshTokenRequest.RevokeListener() {
                    @Override
                    public void onSuccessResponse() {
                        finish(null);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finish(error);
                    }
                });
        ActivePassport.getQueue().add(request);
    }

    /**
     * error is null on success. With the deprecated listener, onErrorResponse comes first on
     * failure, then onFinishRevokeRefreshToken and onFinishedLogout on every path. Either listener
     * may be null.
     */
    private void finish(VolleyError error) {
        if (mPassportListener != null) {
            if (error != null) {
                mPassportListener.onErrorResponse(error);
            }
            mPassportListener.onFinishRevokeRefreshToken();
            mPassportListener.onFinishedLogout();
        }
        if (mEventListener != null) {
            mEventListener.onPassportEvent(PassportEvent.LogoutEvent(error));
        }
    }
}
