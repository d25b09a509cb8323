/*
 * Resolves a deployment environment into an Environment that pairs an auth (passport) base URL
 * with a mobile base URL. A URL string is first matched to an ActivePassport.ENV constant. That
 * constant is then looked up in the static table filled when the class loads, and paired with its
 * mobile URL.
 */
package com.pelvivio.passport.env;

import android.text.TextUtils;

import com.pelvivio.passport.ActivePassport;

import java.util.HashMap;
import java.util.Map;

public class Environments {
    /**
     * Filled once by the static block. build(ENV) returns null for any key missing here, including
     * a null key.
     */
    private static Map<ActivePassport.ENV, String> envMap = new HashMap<>();

    public static final String API_INT_URL = "https://auth-int.example";
    public static final String API_PINT_URL = "https://auth-pint.example";
    public static final String API_STAGE_URL = "https://auth-stage.example";
    public static final String API_REG_URL = "https://auth-reg.example";
    public static final String API_PERF_URL = "https://auth-perf.example";
    public static final String API_PRODUCTION_URL = "https://auth.example";
    public static final String API_QA_URL = "https://auth-qa.example";

    private static final String MOBILE_INT = "https://mobile-int.example";
    private static final String MOBILE_PINT = "https://mobile-pint.example";
    private static final String MOBILE_STAGE = "https://mobile-stage.example";
    private static final String MOBILE_REG = "https://mobile-reg.example";
    private static final String MOBILE_PERF = "https://mobile-perf.example";

    private static final String MOBILE_PROD = "https://mobile.example";
    private static final String MOBILE_QA = "https://mobile-qa.example";


    static {
        // Each of the seven environments that build(String) can pick has an entry, so lookups for
        // those constants give a non-empty URL.
        envMap.put(ActivePassport.ENV.PINT, API_PINT_URL);
        envMap.put(ActivePassport.ENV.INT, API_INT_URL);
        envMap.put(ActivePassport.ENV.QA, API_QA_URL);
        envMap.put(ActivePassport.ENV.REG, API_REG_URL);
        envMap.put(ActivePassport.ENV.PERF, API_PERF_URL);
        envMap.put(ActivePassport.ENV.STAGE, API_STAGE_URL);
        envMap.put(ActivePassport.ENV.PROD, API_PRODUCTION_URL);
    }

    public static Environment build(String url) {
        // A null or empty input gives null instead of falling back to production.
        if (TextUtils.isEmpty(url)) return null;
        ActivePassport.ENV env;
        if (API_INT_URL.equals(url)) {
            env = ActivePassport.ENV.INT;
        } else if (API_PINT_URL.equals(url)) {
            env = ActivePassport.ENV.PINT;
        } else if (API_STAGE_URL.equals(url)) {
            env = ActivePassport.ENV.STAGE;
        } else if (API_REG_URL.equals(url)) {
            env = ActivePassport.ENV.REG;
        } else if (API_QA_URL.equals(url)) {
            env = ActivePassport.ENV.QA;
        } else if (API_PERF_URL.equals(url)) {
            env = ActivePassport.ENV.PERF;
        } else {
            env = ActivePassport.ENV.PROD;
        }

        return build(env);
    }

    public static Environment build(ActivePassport.ENV env) {
        // A null env, or one without a table entry, gives null here, and the method then returns
        // null.
        String passportUrl = envMap.get(env);
        if (TextUtils.isEmpty(passportUrl)) return null;
        // PROD has no branch below, so it keeps this default. For example, QA gives the auth-qa
        // URL paired with mobile-qa.
        String mobileUrl = MOBILE_PROD;
        if (ActivePassport.ENV.INT == env) {
            mobileUrl = MOBILE_INT;
        } else if (ActivePassport.ENV.PINT == env) {
            mobileUrl = MOBILE_PINT;
        } else if (ActivePassport.ENV.QA == env) {
            mobileUrl = MOBILE_QA;
        } else if (ActivePassport.ENV.REG == env) {
            mobileUrl = MOBILE_REG;
        } else if (ActivePassport.ENV.PERF == env) {
            mobileUrl = MOBILE_PERF;
        } else if (ActivePassport.ENV.STAGE == env) {
            mobileUrl = MOBILE_STAGE;
        }

        return new Environment(passportUrl, mobileUrl);
    }
}
