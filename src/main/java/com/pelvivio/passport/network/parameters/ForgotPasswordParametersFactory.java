package com.pelvivio.passport.network.parameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This Parameters Factory is used to create a parameter set for the Passport service
 * Required Fields:
 *  action="getpwd"
 *  client_id=the client id
 *  email=the email to reset
 *
 */
public class ForgotPasswordParametersFactory extends ParametersFactory {

    private static final String ACTION = "getpwd";

    public static ForgotPasswordParametersFactory createForgotPasswordFactory(){
        return new ForgotPasswordParametersFactory();
    }
    
    private String email;

    @Override
    public PassportParameters build() {
        List<NameValuePair> basicParameters = new ArrayList<>();
        // action is always sent first with the fixed value "getpwd"; client_id and email follow
        // only when set.
        basicParameters.add(new BasicNameValuePair("action", ACTION));

        if(null != getAppId()){
            basicParameters.add(new BasicNameValuePair("client_id",getAppId()));
        }
        // email is cleared after sending, so a repeated build() without setEmail omits it.
        if(null != email){
            basicParameters.add(new BasicNameValuePair("email", email));
            email = null;
        }
        return new PassportParameters(basicParameters);
    }

    /**
     * Sets the email for the password reset email to be sent
     * @param email String email to be reset
     * @return  This object
     */
    public ForgotPasswordParametersFactory setEmail(String email) {
        this.email = email;
        return this;
    }

}
