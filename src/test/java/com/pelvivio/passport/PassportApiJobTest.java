/*
 * Drives ActivePassportApi directly, with a main-looper handler and a listener that records each
 * callback's type together with its session or error. Each test polls with await until a callback
 * arrives. A fresh PassportTestSupport provides the sign-in server and client for each test and is
 * closed afterwards. The cases are a cancelled Facebook login and a Facebook token whose profile
 * has no email. The third is sign-out after a password sign-in, which must revoke the refresh
 * token and empty the session cache.
 */
package com.pelvivio.passport;

import static com.pelvivio.passport.PassportTestSupport.EMAIL;
import static com.pelvivio.passport.PassportTestSupport.PASSWORD;
import static com.pelvivio.passport.PassportTestSupport.await;
import static com.pelvivio.passport.PassportTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.server.FbWithoutEmailError;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs 4 (failure paths) and 5: ActivePassportApi and ActivePassport called as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class PassportApiJobTest {
    private PassportTestSupport mSupport;
    /**
     * The API gets a main-looper handler, and await idles that looper while it polls.
     */
    private final ActivePassportApi mApi = new ActivePassportApi(new Handler(Looper.getMainLooper()));
    private final List<PassportSession> mSignedIn = new ArrayList<>();
    /**
     * mTypes gets one entry per callback of either kind, in call order, while mSignedIn and
     * mErrors each hold only their own kind, so their indexes can differ from mTypes.
     */
    private final List<PassportEvent.Type> mTypes = new ArrayList<>();
    private final List<VolleyError> mErrors = new ArrayList<>();

    private final ActivePassportApi.SignInListener mListener = new ActivePassportApi.SignInListener() {
        @Override
        public void onSignedIn(PassportEvent.Type type, PassportSession session) {
            mTypes.add(type);
            mSignedIn.add(session);
        }

        @Override
        public void onSignInFailed(PassportEvent.Type type, VolleyError error) {
            mTypes.add(type);
            mErrors.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        mSupport = new PassportTestSupport();
    }

    @After
    public void tearDown() {
        mSupport.close();
    }

    @Test
    public void cancelledFacebookLoginFailsWithCancelCode() {
        Fragment fragment = new Fragment();
        PassportTestSupport.host(fragment, "caller");
        mApi.facebookLogin(fragment, mListener, null);
        // Feeds back a cancelled result under Facebook's login request code, as the activity
        // result would arrive when the user backs out of the login.
        mApi.facebookActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        await(() -> !mErrors.isEmpty());

        assertEquals(PassportEvent.Type.FbSignIn, mTypes.get(0));
        // A cancel arrives as a PassportError whose code is "cancel"; the cast fails if any other
        // error type is delivered.
        assertEquals("cancel", ((PassportError) mErrors.get(0)).getErrorCode());
    }

    @Test
    public void facebookAccountWithoutEmailFailsWithItsFacebookUser() throws Exception {
        // The profile has only an id and a name; the missing email is the case under test.
        JSONObject profile = new JSONObject().put("id", "77").put("name", "No Mail");
        // Set as the SDK's current token, valid for one more minute, before fbTokenLogin is
        // called.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-2", "77",
                new Date(System.currentTimeMillis() + 60000), profile));
        mApi.fbTokenLogin(context(), mListener);
        await(() -> !mErrors.isEmpty());

        assertTrue(mErrors.get(0) instanceof FbWithoutEmailError);
        // The error carries the Facebook user built from the profile, so its id is the profile's
        // "77".
        assertEquals("77", ((FbWithoutEmailError) mErrors.get(0)).getFacebookUser().getId());
    }

    @Test
    public void signOutRevokesTokenAndClearsCachedSession() {
        mApi.signIn(EMAIL, PASSWORD, mListener);
        await(() -> !mSignedIn.isEmpty());
        PassportSession session = mSignedIn.get(0);
        // Stores the signed-in session so the cache read below and the logout have one to work on.
        session.storeSession(context());
        // Equal cookies show that the harness's passport reads back the session just stored.
        assertEquals(session.getCookies(), mSupport.passport.getPassportSessionFromCache(context()).getCookies());

        List<PassportEvent> events = new ArrayList<>();
        // Logout reports through the callback; the list collects what it publishes.
        mSupport.passport.logoutFromPassport(context(), events::add);
        await(() -> !events.isEmpty());

        assertTrue(events.get(0) instanceof PassportEvent.LogoutEvent);
        assertFalse(events.get(0).hasError());
        // The server must no longer accept the refresh token it issued at sign-in.
        assertFalse(mSupport.server.isRefreshTokenActive(session.getRefreshToken()));
        assertNull(PassportSession.getSessionFromCache(context()));
    }
}
