/*
 * Chains up to three requests on the shared queue, each started from the previous one's success
 * listener. request always points at the step in flight, so cancel() stops the current one. The
 * auth code response gives a session that carries the email as active username, and the token
 * request takes that session along. A failure at any step goes through fail to onSignInFailed.
 */
package com.pelvivio.passport.groups;

import android.content.Context;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.ActivePassportApi;
import com.pelvivio.passport.data.MobileUser;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.network.AuthCodeRequest;
import com.pelvivio.passport.network.TokenRequest;
import com.pelvivio.passport.network.UserRequest;
import com.pelvivio.passport.network.parameters.AuthCodeParametersFactory;
import com.pelvivio.passport.network.parameters.TokenParametersFactory;
import com.android.volley.VolleyError;

/**
 * Email and password sign-in: the auth code with the session cookies, then the OAuth tokens, then
 * (when the app asked for user info) the logged-in user, then onSignedIn.
 */
public class SignInGroup extends PassportGroup {
    private final ActivePassportApi.SignInListener mListener;

    public SignInGroup(Context context, String email, String password, boolean reAgree,
                       ActivePassportApi.SignInListener listener) {
        super(context);
        mListener = listener;

        final String username = email;
        AuthCodeRequest.AuthCodeListener authCodeListener = new AuthCodeRequest.AuthCodeListener() {
            @Override
            public void onSuccessResponse(PassportSession session) {
                // The email becomes the active username before tokens are requested.
                session.setActiveUsername(username);
                requestToken(session);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                fail(error);
            }
        };

        // reAgree is passed through as given. The sign-in screen sets it when the user agrees
        // again after an expired waiver.
        request = new AuthCodeRequest(AuthCodeParametersFactory.createACFactory()
                .setType("user")
                .setUsername(email)
                .setPassword(password)
                .setReAgree(reAgree)
                .build(), authCodeListener);
        ActivePassport.getQueue().add(request);
    }

    /**
     * The given session supplies the auth code and goes along with TokenRequest. The session that
     * reaches the listener is the one TokenRequest delivers.
     */
    private void requestToken(final PassportSession session) {
        TokenRequest.TokenListener tokenListener = new TokenRequest.TokenListener() {
            @Override
            public void onSuccessResponse(PassportSession data) {
                // ActivePassport.isNeedsUserInfo, read once the tokens arrive, decides whether a
                // third request runs.
                if (ActivePassport.isNeedsUserInfo()) {
                    requestUser(data);
                } else {
                    mListener.onSignedIn(PassportEvent.Type.SignIn, data);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                fail(error);
            }
        };
        request = new TokenRequest(TokenParametersFactory.createTokenFactory()
                .setAuthCode(session.getAuthCode()).build(), session, tokenListener);
        ActivePassport.getQueue().add(request);
    }

    private void requestUser(PassportSession session) {
        UserRequest.Params params = new UserRequest.Params();
        params.setApiVersion(ActivePassport.getApiVersion());
        params.setAppName(ActivePassport.getAppName());
        request = new UserRequest(params, session, new UserRequest.UserListener() {
            @Override
            public void onLoadUser(MobileUser mobileUser, PassportSession data) {
                // The user is attached before onSignedIn, so the listener receives the session
                // already filled in.
                data.setMobileUser(mobileUser);
                mListener.onSignedIn(PassportEvent.Type.SignIn, data);
            }

            @Override
            public void onLoadUserFailed(VolleyError error) {
                fail(error);
            }
        });
        ActivePassport.getQueue().add(request);
    }

    /**
     * Every step reports its failure with type SignIn.
     */
    private void fail(VolleyError error) {
        mListener.onSignInFailed(PassportEvent.Type.SignIn, error);
    }
}
