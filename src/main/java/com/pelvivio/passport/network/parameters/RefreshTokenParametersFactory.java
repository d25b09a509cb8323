package com.pelvivio.passport.network.parameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents a parameter set for retrieving an ACCESS token from the Passport service.
 *  <br><br><b>Required Parameters</b>:
 * <br>client_id: Passport issued app ID
 * <br>client_secret: Passport issued app secret
 * <br>refresh_token: refresh token retrieved from access token request
 * <br>grant_type: 'refresh_token'
 */
public class RefreshTokenParametersFactory extends ParametersFactory {

    private String refreshToken;
    private String grantType;

    public static RefreshTokenParametersFactory createTokenFactory() {
        return new RefreshTokenParametersFactory();
    }


    @Override
    public PassportParameters build() {

        List<NameValuePair> basicParameters = new ArrayList<>();

        // client_id, client_secret and redirect_uri come from ParametersFactory and are not
        // cleared here, unlike refresh_token and grant_type.
        if (null != getAppId()) {
            basicParameters.add(new BasicNameValuePair("client_id", getAppId()));
        }
        if (null != getAppSecret()) {
            basicParameters.add(new BasicNameValuePair("client_secret", getAppSecret()));
        }
        if (null != refreshToken) {
            basicParameters.add(new BasicNameValuePair("refresh_token", refreshToken));
            refreshToken = null;
        }
        // grant_type is always sent, defaulting to "refresh_token"; it is cleared after each
        // build, so a custom value lasts one request.
        if(null == grantType){
            grantType = "refresh_token";
        }
        basicParameters.add(new BasicNameValuePair("grant_type", grantType));
        grantType = null;

        if (null != getRedirectUri()) {
            basicParameters.add(new BasicNameValuePair("redirect_uri", getRedirectUri()));
        }

        return new PassportParameters(basicParameters);

    }


    /**
     * Represents the Passport refresh token retrieved from a Access Token request
     * @param refreshToken  String representation of refresh token
     * @return  This Factory.
     */
    public RefreshTokenParametersFactory setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    /**
     * Represents the grant type for the request.  Defaults to 'refresh_token'
     * @param grantType String representation of grant type
     * @return  This Factory Object
     */
    public RefreshTokenParametersFactory setGrantType(String grantType) {
        this.grantType = grantType;
        return this;
    }

}
