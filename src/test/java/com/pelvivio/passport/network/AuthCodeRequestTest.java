/*
 * Unit tests of the authorize request's response parsing, fed hand-built Volley responses instead
 * of network traffic. setUp constructs an ActivePassport for the QA environment and then builds
 * the request from the factory's parameters. The parse helper wraps a body and any number of
 * Set-Cookie values in a status-200 NetworkResponse and passes it straight to
 * parseNetworkResponse. The tests then read either the result or the error.
 */
package com.pelvivio.passport.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.R;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.network.parameters.AuthCodeParametersFactory;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The authorize answer's rules: JSONP body, code from loginURL, both cookies and their expiry. */
@RunWith(RobolectricTestRunner.class)
public class AuthCodeRequestTest {
    /**
     * The JSON is wrapped in a callback call; the code to extract is the query parameter of
     * loginURL.
     */
    private static final String OK_BODY = "handleCallback({\"status\":\"SUCCESS\",\"loginURL\":\"https://app.example/cb?code=abc\"})";

    private AuthCodeRequest mRequest;

    @Before
    public void setUp() {
        // The instance is not stored; only its construction matters here.
        new ActivePassport(null, ActivePassport.ENV.QA, "id", "secret", "https://app.example/cb");
        mRequest = new AuthCodeRequest(AuthCodeParametersFactory.createACFactory().build(), null);
    }

    /**
     * Each cookie becomes its own Set-Cookie header, so two cookies arrive as two headers with the
     * same name. The values 200, false and 0 are status, not-modified flag and network time.
     */
    private Response<JSONObject> parse(String body, String... setCookies) {
        List<Header> headers = new ArrayList<>();
        for (String cookie : setCookies) {
            headers.add(new Header("Set-Cookie", cookie));
        }
        return mRequest.parseNetworkResponse(new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
                false, 0, headers));
    }

    @Test
    public void codeAndCookiesFromEverySetCookieHeaderMakeTheSession() throws Exception {
        Response<JSONObject> response = parse(OK_BODY,
                "ACTIVEPASSPORTID=pid; Path=/; Expires=Wed, 01-Jan-2031 10:00:00 +0000",
                "ACTIVEWORKSCOOKIE=awc; Path=/");

        PassportSession session = new PassportSession(response.result);
        assertEquals("abc", session.getAuthCode());
        assertEquals("ACTIVEPASSPORTID=pid; ACTIVEWORKSCOOKIE=awc", session.getCookies());
        // Both sides go through the session's date format, so AUTH_EXPIRE need only denote the
        // same instant as the cookie's Expires attribute, not match its text.
        assertEquals(PassportSession.ACTIVE_EXPIRES_SDF.parse("2031-01-01 10:00:00 +0000"),
                PassportSession.ACTIVE_EXPIRES_SDF.parse(response.result.getString("AUTH_EXPIRE")));
    }

    @Test
    public void missingCookieOrPlainBodyIsAnError() {
        VolleyError noWorksCookie = parse(OK_BODY, "ACTIVEPASSPORTID=pid; Expires=Wed, 01-Jan-2031 10:00:00 +0000").error;
        // With only the first cookie the parse fails with a PassportError carrying a specific
        // message resource.
        assertEquals(R.string.passport_error_auth_code_cookie_worked, ((PassportError) noWorksCookie).getMessageRes());

        // A body without the callback wrapper is a ParseError, while a wrapped FAILURE status
        // becomes a PassportError with the server's message.
        assertTrue(parse("{\"status\":\"SUCCESS\"}").error instanceof ParseError);
        PassportError failure = (PassportError) parse("handleCallback({\"status\":\"FAILURE\",\"message\":\"Bad\"})").error;
        assertEquals("Bad", failure.getMessage());
    }
}
