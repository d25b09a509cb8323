/*
 * Holds the values entered in the sign-up form and decides, with isInvalidInfo, whether they may
 * be submitted. Only the email has a setter, so every other value is fixed once constructed.
 */
package com.pelvivio.endurance.spectatorapp.model.account;

import android.text.TextUtils;

/**
 * What the sign-up form holds when Join Now is pressed.
 */
public class SignUpInfo {

    private String email;
    private String firstName;
    private String lastName;
    private String birthday;
    private String password;
    private String confirmPassword;
    private boolean acceptPolicy;

    /**
     * Leaves every other field null and the policy unaccepted, and no setter can fill them, so an
     * object built here always counts as invalid.
     */
    public SignUpInfo(String email) {
        this.email = email;
    }

    public SignUpInfo(String email, String firstName, String lastName, String birthday,
                      String password, String confirmPassword, boolean acceptPolicy) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthday = birthday;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.acceptPolicy = acceptPolicy;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public boolean isAcceptPolicy() {
        return acceptPolicy;
    }

    /**
     * The form's rules, as the passport join form has them: every field filled in, the two
     * passwords equal, and the policy accepted.
     */
    public boolean isInvalidInfo() {
        // The empty check on password comes before password.equals, so a null password ends the
        // check without a dereference; a null confirmPassword simply fails equals. Example:
        // passwords "abc" and "abd" make the info invalid even with every field filled.
        return TextUtils.isEmpty(email) || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)
                || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(password)
                || !password.equals(confirmPassword) || !acceptPolicy;
    }
}
