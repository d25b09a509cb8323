package com.pelvivio.passport.network.parameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents a parameter container used to POST an authorization token to the Passport service.
 *
 * Required fields
 *  client_id: Passport issued app ID
 *  client_secret: Passport issued app secret
 *  code: Authorization code retrieved from getAuthorizationCode call
 *  grant_type: 'authorization_code'
 *
 */
public class TokenParametersFactory extends ParametersFactory {
    private String authCode;
    private String grant_type;

    /**
     * @return new TokenParametersFactory
     */
    public static TokenParametersFactory createTokenFactory(){
        return new TokenParametersFactory();
    }

    @Override
    public PassportParameters build() {

        List<NameValuePair> basicParameters = new ArrayList<>();

        // Credentials and redirect_uri are read from ParametersFactory and persist across builds;
        // code and grant_type are cleared after each build.
        if(getAppId() != null){
            basicParameters.add(new BasicNameValuePair("client_id",getAppId()));
        }
        if(getAppSecret() != null){
            basicParameters.add(new BasicNameValuePair("client_secret",getAppSecret()));
        }
        if(authCode != null){
            basicParameters.add(new BasicNameValuePair("code", authCode));
            authCode = null;
        }

        // grant_type defaults to "authorization_code" whenever it was not set for this build.
        if(grant_type == null){
            grant_type = "authorization_code";
        }
        basicParameters.add(new BasicNameValuePair("grant_type", grant_type));
        grant_type = null;

        if(getRedirectUri() != null){
            basicParameters.add(new BasicNameValuePair("redirect_uri", getRedirectUri()));
        }

        return new PassportParameters(basicParameters);
    }



    /**
     * Authorization code retrieved from the /authorize call to the Passport service
     * @param authCode  String representation of the auth code
     * @return  This Factory.
     */
    public TokenParametersFactory setAuthCode(String authCode) {
        this.authCode = authCode;
        return this;
    }
    
    public TokenParametersFactory setGrant_type(String grant_type){
        this.grant_type = grant_type;
        return this;
    }

}
