package com.pelvivio.passport.network.parameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This request allows deleting of a refresh token.  The only input needed is the refresh token and the grant type.
 * Required Parameters
 *  refresh_token
 *  grant_type: always 'refresh_token'
 */
public class RevokeRefreshTokenParametersFactory {
    
    /**
     * This class does not extend ParametersFactory, so no client_id, secret or redirect_uri is
     * ever added.
     */
    public static RevokeRefreshTokenParametersFactory createTokenFactory() {
        return new RevokeRefreshTokenParametersFactory();
    }

    private String refreshToken;
    private String grantType;

    public PassportParameters build() {

        List<NameValuePair> basicParameters = new ArrayList<>();

        if (null != refreshToken) {
            basicParameters.add(new BasicNameValuePair("refresh_token", refreshToken));
            refreshToken = null;
        }
        // grant_type is always "refresh_token" because build() overwrites the field before adding
        // it.
        grantType = "refresh_token";
        basicParameters.add(new BasicNameValuePair("grant_type", grantType));
        grantType = null;

        return new PassportParameters(basicParameters);

    }


    /**
     * Represents the Passport refresh token retrieved from a Access Token request
     * @param refreshToken  String representation of refresh token
     * @return  This Factory.
     */
    public RevokeRefreshTokenParametersFactory setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

}
