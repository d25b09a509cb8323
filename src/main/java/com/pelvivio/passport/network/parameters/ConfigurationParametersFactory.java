package com.pelvivio.passport.network.parameters;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of the configuration request that lists the waivers a new account must accept:
 * client_id, and locale when one is set on the environment.
 */
public class ConfigurationParametersFactory extends ParametersFactory {

    /**
     * Nothing is read here; the environment is consulted only when build() runs.
     */
    public static ConfigurationParametersFactory createConfigFactory() {
        return new ConfigurationParametersFactory();
    }

    @Override
    public PassportParameters build() {
        List<NameValuePair> basicParameters = new ArrayList<>();
        // Null values are left out rather than sent empty. With no environment the form is empty,
        // so the GET URL gets no query.
        if (getAppId() != null) {
            basicParameters.add(new BasicNameValuePair("client_id", getAppId()));
        }
        if (getLocale() != null) {
            basicParameters.add(new BasicNameValuePair("locale", getLocale()));
        }
        return new PassportParameters(basicParameters);
    }
}
