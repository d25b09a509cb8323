/*
 * Builds the parameter list for a create-user request. The setters store values, and build() turns
 * each non-null value into a name/value pair after the client_id that comes from the parent
 * factory. build() then clears every field it sent, so the next request built from the same
 * factory starts empty.
 */
package com.pelvivio.passport.network.parameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents a parameter container used to POST a create user request to the Passport service.
 *
 * Required Parameters
 *  dob=dd/MM/yyyy
 *  email=email
 *  firstname=first name
 *  lastname=last name
 *  password=password
 *  passwordrepeat=password again
 *
 */
public class CreateUserParametersFactory extends ParametersFactory {

    /**
     * Holds the birth date as text, either as passed in or formatted from a Date by the other
     * setter.
     */
    private String dateOfBirth;
    private String email;
    private String firstname;
    private String lastname;
    private String password;
    private String passwordrepeat;

    public static CreateUserParametersFactory createTokenFactory() {
        return new CreateUserParametersFactory();
    }

    @Override
    public PassportParameters build() {

        // The order of the add calls below sets the order of the pairs: client_id, dob, email,
        // firstname, lastname, password, passwordrepeat.
        List<NameValuePair> basicParameters = new ArrayList<>();

        // client_id is read from parent state and is not cleared here, so it repeats on every
        // build.
        if (getAppId() != null) {
            basicParameters.add(new BasicNameValuePair("client_id", getAppId()));
        }
        if(dateOfBirth != null){
            basicParameters.add(new BasicNameValuePair("dob", dateOfBirth));
            // Because each field is nulled after use, a second build() with no new setters sends
            // only client_id, if an app id is set.
            dateOfBirth = null;
        }
        if(email != null){
            basicParameters.add(new BasicNameValuePair("email", email));
            email = null;
        }
        if(firstname != null){
            basicParameters.add(new BasicNameValuePair("firstname", firstname));
            firstname = null;
        }
        if(lastname != null){
            basicParameters.add(new BasicNameValuePair("lastname", lastname));
            lastname = null;
        }
        if(password != null){
            basicParameters.add(new BasicNameValuePair("password", password));
            password = null;
        }
        if(passwordrepeat != null){
            basicParameters.add(new BasicNameValuePair("passwordrepeat", passwordrepeat));
            passwordrepeat = null;
        }
        // If nothing was set and there is no app id, the list is empty.
        return new PassportParameters(basicParameters);
    }

    /**
     *
     * @param dateOfBirth   String object of dd/MM/yyyy
     * @return  This Factory.
     */
    public CreateUserParametersFactory setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
        return this;
    }

    /**
     *
     * @param dateOfBirth   Date object, formatted as dd/MM/yyyy
     * @return  This Factory Object
     */
    public CreateUserParametersFactory setDateOfBirth(Date dateOfBirth){
        // The date is formatted in the default time zone, so a Date for 5 March 1990 gives
        // "05/03/1990".
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        this.dateOfBirth = sdf.format(dateOfBirth);
        return this;
    }

    public CreateUserParametersFactory setEmail(String email) {
        this.email = email;
        return this;
    }

    public CreateUserParametersFactory setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public CreateUserParametersFactory setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public CreateUserParametersFactory setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * The value is sent as given, and nothing here checks it against the password.
     */
    public CreateUserParametersFactory setPasswordrepeat(String passwordrepeat) {
        this.passwordrepeat = passwordrepeat;
        return this;
    }
}
