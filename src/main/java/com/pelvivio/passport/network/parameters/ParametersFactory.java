/*
 * Subclasses implement build to collect their name/value pairs into PassportParameters, reading
 * the app id, secret, redirect URI and locale through these getters. Each getter looks up
 * ActivePassport's environment on every call and yields null when none is set.
 */
package com.pelvivio.passport.network.parameters;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.env.Environment;

/**
 * Base of the request factories: the app credentials come from ActivePassport's current
 * environment at build time.
 */
public abstract class ParametersFactory {

    public abstract PassportParameters build();

    protected String getAppId() {
        // ConfigurationParametersFactory leaves out any pair whose getter returned null.
        Environment env = ActivePassport.getEnvironment();
        return env == null ? null : env.getAppId();
    }

    protected String getAppSecret() {
        Environment env = ActivePassport.getEnvironment();
        return env == null ? null : env.getAppSecret();
    }

    protected String getRedirectUri() {
        Environment env = ActivePassport.getEnvironment();
        return env == null ? null : env.getRedirectUrl();
    }

    protected String getLocale() {
        Environment env = ActivePassport.getEnvironment();
        return env == null ? null : env.getLocale();
    }
}
