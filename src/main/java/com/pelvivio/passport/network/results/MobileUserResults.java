/*
 * Jackson data holder for the mobile service's logged-in-user answer. The outer object carries the
 * success flag and error text, and the nested Results holds the MobileUser. Fields absent from the
 * JSON keep their Java defaults.
 */
package com.pelvivio.passport.network.results;

import com.pelvivio.passport.data.MobileUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The mobile service's getLoggedInUser answer: {"success", "errorString", "results":{"mobileUser"}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileUserResults {
    /**
     * False when the answer omits the field.
     */
    private boolean success;
    private String errorString;
    private Results results;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public Results getResults() {
        return results;
    }

    public void setResults(Results results) {
        this.results = results;
    }

    /**
     * Needs its own annotation, because ignoreUnknown on the outer class does not cover nested
     * objects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Results {
        private MobileUser mobileUser;

        public MobileUser getMobileUser() {
            return mobileUser;
        }

        public void setMobileUser(MobileUser mobileUser) {
            this.mobileUser = mobileUser;
        }
    }
}
