package com.pelvivio.passport.network.parameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents a parameter container used to GET an authorization code from the Passport service.
 *
 * Required fields
 *  client_id: Passport issued app ID
 *  featureResponseType: JSONP
 *  request_type: JSONP - request encoding for Passport service
 *  response_type: code - response encoding for Passport service
 *  type: Always should be "user" to allow for email login / basic login
 *
 * Optional (defaults sent)
 *  (DEFAULT) callback -- callback method for JSONP
 *  (DEFAULT) force_redirect => 'true'
 *  (OPTIONAL) password: the account password
 *  remember: "true" caches username in browser
 *  username=the user name
 */
public class AuthCodeParametersFactory extends ParametersFactory{
    
    private String force_redirect;      
    private String remember;
    private String response_type;
    private String type;
    private String username;
    private String password;
    private Boolean reAgree = false;

    /**
     * Each call returns a fresh factory, so state cleared by build() on one instance never affects
     * another.
     */
    public static AuthCodeParametersFactory createACFactory() {
        return new AuthCodeParametersFactory();
    }

    @Override
    public PassportParameters build() {

        // The list is built in insertion order, which is the order the pairs are sent.
        List<NameValuePair> basicParameters = new ArrayList<>();

        if (getAppId() != null){
            basicParameters.add(new BasicNameValuePair("client_id", getAppId()));
        }

        // Only when no value was set, force_redirect is sent as "true"; build() clears the field
        // afterwards, so a later build() falls back to "true" again.
        if (force_redirect == null) {
            force_redirect = "true";
        }
        basicParameters.add(new BasicNameValuePair("force_redirect", force_redirect));
        force_redirect = null;

        if (getRedirectUri() != null) {
            basicParameters.add(new BasicNameValuePair("redirect_uri", getRedirectUri()));
        }

        // remember, type, username and password are sent only if set, and each is cleared once
        // sent, so every build() needs them set again.
        if (remember != null) {
            basicParameters.add(new BasicNameValuePair("remember", remember));
            remember = null;
        }

        // response_type defaults to "code" and is cleared after use, like force_redirect.
        if (response_type == null) {
            response_type = "code";
        }
        basicParameters.add(new BasicNameValuePair("response_type", response_type));
        response_type = null;

        if (type != null) {
            basicParameters.add(new BasicNameValuePair("type", type));
            type = null;
        }

        if (username != null) {
            basicParameters.add(new BasicNameValuePair("username", username));
            username = null;
        }

        if (password != null) {
            basicParameters.add(new BasicNameValuePair("password", password));
            password = null;
        }

        // reAgree is not cleared by build(), so "reagree" keeps being sent until setReAgree(false)
        // is called. Passing null here makes the unboxing throw a NullPointerException.
        if (reAgree){
            basicParameters.add(new BasicNameValuePair("reagree", "true"));
        }

        // JSONP request/response encoding
        basicParameters.add(new BasicNameValuePair("request_type", "JSONP"));
        // request_type, featureResponseType and callback are fixed and cannot be overridden by any
        // setter.
        basicParameters.add(new BasicNameValuePair("featureResponseType", "JSONP"));

        // Default JSONP callback
        basicParameters.add(new BasicNameValuePair("callback", "handleCallback"));

        return new PassportParameters(basicParameters);
    }

    public AuthCodeParametersFactory setForce_redirect(String force_redirect) {
        this.force_redirect = force_redirect;
        return this;
    }

    /**
     * If true, username can be cached by browser, pass in with setUsername()
     *
     * @param remember  Whether or not to cache username in browser
     * @return This factory.
     */
    public AuthCodeParametersFactory setRemember(String remember) {
        this.remember = remember;
        return this;
    }

    public AuthCodeParametersFactory setResponse_type(String response_type) {
        this.response_type = response_type;
        return this;
    }

    public AuthCodeParametersFactory setType(String type) {
        this.type = type;
        return this;
    }

    public AuthCodeParametersFactory setUsername(String username) {
        this.username = username;
        return this;
    }

    public AuthCodeParametersFactory setPassword(String password) {
        this.password = password;
        return this;
    }

    public AuthCodeParametersFactory setReAgree(Boolean reAgree){
        this.reAgree = reAgree;
        return this;
    }
}
