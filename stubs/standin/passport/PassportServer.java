// Stand-in for the passport sign-in service and the mobile service's logged-in-user call that the
// com.pelvivio.passport client talks to (outside services, not reachable here). A plain in-memory
// server (JDK com.sun.net.httpserver on 127.0.0.1, port 0) answering the calls as the client
// parses them: authorize (JSONP with status, loginURL ?code= and the ACTIVEPASSPORTID /
// ACTIVEWORKSCOOKIE cookies), token, revoke, createuser, forgotpassword, configuration (waivers),
// fblogin, and getLoggedInUser by the session cookie. install() points the client's passport
// Environment at it.
package standin.passport;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.env.Environment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PassportServer {

    /** An account of the service. */
    public static class Account {
        final long userId;
        final String email;
        final String firstName;
        final String lastName;
        String password;
        String dob;
        int agreedWaiverVersion;
        boolean passwordQualified = true;

        Account(long userId, String email, String password, String firstName, String lastName) {
            this.userId = userId;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        public String firstName() {
            return firstName;
        }

        /** The date of birth as the join request sent it (dd/MM/yyyy); null for added accounts. */
        public String dob() {
            return dob;
        }
    }

    private static final long SESSION_SECONDS = 14L * 24 * 3600;
    private static final long TOKEN_SECONDS = 3600;

    private final String mAppId;
    private final String mAppSecret;
    private final String mRedirectUri;
    private final HttpServer mServer;
    private final AtomicLong mNextUserId = new AtomicLong(1000);

    private final Map<String, Account> mAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();          // code -> email
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();       // ACTIVEPASSPORTID -> email
    private final Map<String, String> mRefreshTokens = new ConcurrentHashMap<>();  // refresh token -> email
    private final List<String> mResetMails = new ArrayList<>();
    private final List<JSONObject> mWaivers = new ArrayList<>();
    private int mWaiverVersion = 1;

    public PassportServer(String appId, String appSecret, String redirectUri) throws IOException {
        mAppId = appId;
        mAppSecret = appSecret;
        mRedirectUri = redirectUri;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/auth/", this::handleAuth);
        mServer.createContext("/mobile/", this::handleMobile);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getPassportUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/auth";
    }

    public String getMobileUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/mobile";
    }

    /**
     * Points the client at this server: ActivePassport's environment becomes one with this
     * server's URLs and the credentials (app id, secret, redirect, locale) of the current one.
     */
    public void install() {
        Environment current = ActivePassport.getEnvironment();
        Environment env = new Environment(getPassportUrl(), getMobileUrl());
        env.setAppId(current.getAppId());
        env.setAppSecret(current.getAppSecret());
        env.setRedirectUrl(current.getRedirectUrl());
        env.setLocale(current.getLocale());
        try {
            Field field = ActivePassport.class.getDeclaredField("mEnvironment");
            field.setAccessible(true);
            field.set(null, env);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Account addAccount(String email, String password, String firstName, String lastName) {
        Account account = new Account(mNextUserId.incrementAndGet(), email, password, firstName, lastName);
        account.agreedWaiverVersion = mWaiverVersion;
        mAccounts.put(email.toLowerCase(Locale.US), account);
        return account;
    }

    public Account getAccount(String email) {
        return mAccounts.get(email.toLowerCase(Locale.US));
    }

    /** The password no longer meets the rules: the next sign-in is asked to reset it. */
    public void requirePasswordReset(String email) {
        getAccount(email).passwordQualified = false;
    }

    /** Publishes a waiver; accounts that agreed to an older version must agree again. */
    public synchronized void addWaiver(String title, String content) {
        try {
            mWaiverVersion++;
            mWaivers.add(new JSONObject().put("id", "w" + mWaiverVersion).put("title", title).put("content", content));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<String> getResetMails() {
        return new ArrayList<>(mResetMails);
    }

    public boolean isRefreshTokenActive(String refreshToken) {
        return mRefreshTokens.containsKey(refreshToken);
    }

    // ---- auth service ----

    private void handleAuth(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/auth".length());
            Map<String, String> params = "GET".equals(exchange.getRequestMethod())
                    ? parseForm(exchange.getRequestURI().getRawQuery()) : parseForm(readBody(exchange));
            switch (path) {
                case "/oauth2/authorize":
                    authorize(exchange, params);
                    break;
                case "/oauth2/token":
                    token(exchange, params);
                    break;
                case "/oauth2/revoke":
                    revoke(exchange, params);
                    break;
                case "/api/createuser":
                    createUser(exchange, params);
                    break;
                case "/api/forgotpassword":
                    forgotPassword(exchange, params);
                    break;
                case "/api/configuration":
                    configuration(exchange, params);
                    break;
                case "/api/fblogin":
                    fbLogin(exchange, params);
                    break;
                default:
                    send(exchange, 404, error("not_found", path), null);
            }
        } catch (JSONException e) {
            send(exchange, 500, "{\"error\":\"server_error\"}", null);
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String callback = params.getOrDefault("callback", "callback");
        JSONObject answer = new JSONObject();
        Account account = params.containsKey("username") ? getAccount(params.get("username")) : null;
        if (!mAppId.equals(params.get("client_id"))) {
            answer.put("status", "FAILURE").put("message", "Unknown application.");
        } else if (account == null || !account.password.equals(params.get("password"))) {
            answer.put("status", "FAILURE").put("message", "The email or password you entered is incorrect.");
        } else if (!account.passwordQualified) {
            answer.put("status", "PSW_NOT_QUALFIED");
        } else if (account.agreedWaiverVersion < mWaiverVersion && !"true".equals(params.get("reagree"))) {
            answer.put("status", "WAIVER_EXPIRED");
        } else {
            account.agreedWaiverVersion = mWaiverVersion;
            String code = newId();
            mCodes.put(code, account.email);
            String redirect = params.getOrDefault("redirect_uri", mRedirectUri);
            answer.put("status", "SUCCESS").put("loginURL", redirect + "?code=" + code);
            send(exchange, 200, callback + "(" + answer + ")", sessionCookies(account.email));
            return;
        }
        send(exchange, 200, callback + "(" + answer + ")", null);
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        if (!mAppId.equals(params.get("client_id")) || !mAppSecret.equals(params.get("client_secret"))) {
            send(exchange, 401, error("invalid_client", "Unknown application."), null);
            return;
        }
        String email = params.get("code") == null ? null : mCodes.remove(params.get("code"));
        if (!"authorization_code".equals(params.get("grant_type")) || email == null) {
            send(exchange, 400, error("invalid_grant", "The authorization code is invalid."), null);
            return;
        }
        String refreshToken = newId();
        mRefreshTokens.put(refreshToken, email);
        send(exchange, 200, new JSONObject().put("access_token", newId()).put("refresh_token", refreshToken)
                .put("expires_in", TOKEN_SECONDS).put("token_type", "bearer").toString(), null);
    }

    private void revoke(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String refreshToken = params.get("refresh_token");
        if (!"refresh_token".equals(params.get("grant_type")) || refreshToken == null
                || mRefreshTokens.remove(refreshToken) == null) {
            send(exchange, 400, error("invalid_token", "The refresh token is invalid."), null);
            return;
        }
        send(exchange, 200, new JSONObject().put("status", "SUCCESS").toString(), null);
    }

    private void createUser(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String email = params.get("email");
        String password = params.get("password");
        if (!mAppId.equals(params.get("client_id"))) {
            send(exchange, 401, error("invalid_client", "Unknown application."), null);
        } else if (isBlank(email) || isBlank(password) || isBlank(params.get("firstname"))
                || isBlank(params.get("lastname")) || isBlank(params.get("dob"))) {
            send(exchange, 400, error("MISSING_FIELD", "Every field is required."), null);
        } else if (!password.equals(params.get("passwordrepeat"))) {
            send(exchange, 400, error("PASSWORD_MISMATCH", "The passwords do not match."), null);
        } else if (parseDob(params.get("dob")) == null) {
            send(exchange, 400, error("INVALID_DOB", "The date of birth is not valid."), null);
        } else if (getAccount(email) != null) {
            send(exchange, 400, error("EMAIL_EXISTS", "An account already uses this email."), null);
        } else {
            addAccount(email, password, params.get("firstname"), params.get("lastname")).dob = params.get("dob");
            send(exchange, 200, new JSONObject().put("status", "SUCCESS").put("email", email).toString(), null);
        }
    }

    private void forgotPassword(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String email = params.get("email");
        if (!"getpwd".equals(params.get("action")) || email == null || getAccount(email) == null) {
            send(exchange, 400, error("USER_NOT_FOUND", "No account uses this email."), null);
            return;
        }
        synchronized (this) {
            mResetMails.add(email);
        }
        send(exchange, 200, new JSONObject().put("status", "SUCCESS").toString(), null);
    }

    private synchronized void configuration(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        if (!mAppId.equals(params.get("client_id"))) {
            send(exchange, 401, error("invalid_client", "Unknown application."), null);
            return;
        }
        send(exchange, 200, new JSONObject().put("waivers", new JSONArray(mWaivers)).toString(), null);
    }

    private void fbLogin(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String fbat = params.get("fbat");
        if (isBlank(fbat)) {
            send(exchange, 400, error("INVALID_FB_TOKEN", "No Facebook token."), null);
            return;
        }
        send(exchange, 200, "login successfully!", sessionCookies("facebook:" + fbat));
    }

    // ---- mobile service ----

    private void handleMobile(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/mobile".length());
            String query = exchange.getRequestURI().getRawQuery();
            boolean loggedInUser = "/fitness/getLoggedInUser".equals(path)
                    || ("/api".equals(path) && "getLoggedInUser".equals(parseForm(query).get("action")));
            if (!loggedInUser) {
                send(exchange, 404, error("not_found", path), null);
                return;
            }
            readBody(exchange);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String passportId = cookie == null ? null : parseCookies(cookie).get("ACTIVEPASSPORTID");
            String email = passportId == null ? null : mSessions.get(passportId);
            Account account = email == null ? null : getAccount(email);
            JSONObject answer = new JSONObject();
            if (account == null) {
                answer.put("success", false).put("errorString", "Not signed in.");
            } else {
                answer.put("success", true).put("results", new JSONObject().put("mobileUser", new JSONObject()
                        .put("userId", account.userId)
                        .put("enterprisePersonUuid", UUID.nameUUIDFromBytes(account.email.getBytes(StandardCharsets.UTF_8)).toString())
                        .put("email", account.email)
                        .put("firstName", account.firstName)
                        .put("lastName", account.lastName)));
            }
            send(exchange, 200, answer.toString(), null);
        } catch (JSONException e) {
            send(exchange, 500, "{\"error\":\"server_error\"}", null);
        }
    }

    // ---- helpers ----

    private List<String> sessionCookies(String email) {
        String passportId = newId();
        mSessions.put(passportId, email);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss Z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expires = sdf.format(new Date(System.currentTimeMillis() + SESSION_SECONDS * 1000));
        List<String> cookies = new ArrayList<>();
        cookies.add("ACTIVEPASSPORTID=" + passportId + "; Path=/; Expires=" + expires);
        cookies.add("ACTIVEWORKSCOOKIE=" + newId() + "; Path=/; Expires=" + expires);
        return cookies;
    }

    private static Date parseDob(String dob) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        sdf.setLenient(false);
        try {
            return sdf.parse(dob);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String error(String code, String description) {
        try {
            return new JSONObject().put("error", code).put("error_description", description).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new HashMap<>();
        for (String pair : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body, List<String> cookies) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("{");
        exchange.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=UTF-8");
        if (cookies != null) {
            for (String cookie : cookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
