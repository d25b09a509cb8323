package com.pelvivio.passport.network.parameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents a parameter set for Facebook Login to the Passport service.
 * Parameters:
 *  fbat: facebook access token
 *  remember: defaults to "true"
 *
 */
public class FacebookLoginParametersFactory extends ParametersFactory {

    public static FacebookLoginParametersFactory createTokenFactory(){
        return new FacebookLoginParametersFactory();
    }
    
    private String fbat;
    private String remember;


    @Override
    public PassportParameters build() {
        
        List<NameValuePair> basicParameters = new ArrayList<>();

        // Only fbat is cleared after build(); remember keeps its value, or the "true" default, for
        // later builds.
        if (null != fbat) {
            basicParameters.add(new BasicNameValuePair("fbat", fbat));
            fbat = null;
        }

        // Once defaulted here, remember stays "true" on this instance unless setRemember is called
        // again.
        if(null == remember){
            remember = "true";
        }

        basicParameters.add(new BasicNameValuePair("remember", remember));
        
        return new PassportParameters(basicParameters);
    }

    /**
     *
     * @param fbat A String representation of the Facebook Access Token
     * @return  This Factory Object
     */
    public FacebookLoginParametersFactory setFbat(String fbat) {
    	this.fbat = fbat;
        return this;
    }

    /**
     *
     * @param remember A String boolean representation
     * @return  This Factory Object
     */
    public FacebookLoginParametersFactory setRemember(String remember){
        this.remember = remember;
        return this;
    }
}
