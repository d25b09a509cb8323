/*
 * Covers PassportSession as built from an auth JSON plus a token JSON. One test stores a session
 * with a user, a username and tokens, reads it back from the cache and then clears it. The other
 * checks expiry for times in the past and for a session that has only a Facebook user. The session
 * helper takes the auth expiry as milliseconds from now and passes the token lifetime through as
 * expires_in, so a negative or zero argument builds an expired session.
 */
package com.pelvivio.passport.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Job 6: the session as the requests build it, cached and read back, and its expiry rules. */
@RunWith(RobolectricTestRunner.class)
public class PassportSessionTest {

    /**
     * authExpiresIn is added to the current time and formatted with the session's own date format;
     * tokenExpiresIn becomes the token's expires_in, e.g. 3600 together with a 3600000 ms auth
     * offset.
     */
    private static PassportSession session(long authExpiresIn, long tokenExpiresIn) throws Exception {
        JSONObject auth = new JSONObject()
                .put("authCode", "code-1")
                .put("ACTIVEPASSPORTID", "pid-1")
                .put("ACTIVEWORKSCOOKIE", "awc-1")
                .put("AUTH_EXPIRE", PassportSession.ACTIVE_EXPIRES_SDF.format(new Date(System.currentTimeMillis() + authExpiresIn)));
        PassportSession session = new PassportSession(auth);
        session.setToken(new JSONObject().put("access_token", "at-1").put("refresh_token", "rt-1")
                .put("expires_in", tokenExpiresIn));
        return session;
    }

    @Test
    public void storedSessionRoundTripsWithCookiesUserAndTokens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PassportSession session = session(3600000, 3600);
        session.setActiveUsername("runner@example.com");
        MobileUser user = new MobileUser();
        user.setUserId(42L);
        user.setEmail("runner@example.com");
        session.setMobileUser(user);
        session.storeSession(context);

        PassportSession cached = PassportSession.getSessionFromCache(context);
        // The cookie string joins the two cookie fields from the auth JSON as name=value pairs,
        // separated by "; ".
        assertEquals("ACTIVEPASSPORTID=pid-1; ACTIVEWORKSCOOKIE=awc-1", cached.getCookies());
        assertEquals("runner@example.com", cached.getActiveUsername());
        assertEquals(Long.valueOf(42), cached.getMobileUser().getUserId());
        assertEquals("rt-1", cached.getRefreshToken());
        assertFalse(cached.isAuthExpired());
        assertFalse(cached.isTokenExpired());

        PassportSession.clear(context);
        assertNull(PassportSession.getSessionFromCache(context));
    }

    @Test
    public void expiryFollowsTheStoredTimes() throws Exception {
        // An auth time one minute in the past and a token lifetime of 0 must both count as
        // expired.
        PassportSession expired = session(-60000, 0);
        assertTrue(expired.isAuthExpired());
        assertTrue(expired.isTokenExpired());

        // Built from a Facebook user alone, with no auth or token JSON; both checks must report it
        // expired.
        PassportSession facebookOnly = new PassportSession(new FacebookUser(new JSONObject().put("id", "9")));
        assertTrue(facebookOnly.isAuthExpired());
        assertTrue(facebookOnly.isTokenExpired());
    }
}
