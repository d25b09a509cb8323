/*
 * A plain bean that Jackson fills from JSON and writes back to JSON through its getters and
 * setters. It holds the account's numeric id, person UUID, email and names.
 */
package com.pelvivio.passport.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The signed-in account as the mobile service's getLoggedInUser reports it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileUser implements Serializable {
    /**
     * Boxed Long, so an absent id stays null rather than 0. Like every field here, it is null
     * until Jackson or a setter fills it, and unknown JSON properties are skipped instead of
     * failing the read.
     */
    private Long userId;
    private String enterprisePersonUuid;
    private String email;
    private String firstName;
    private String lastName;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getEnterprisePersonUuid() {
        return enterprisePersonUuid;
    }

    public void setEnterprisePersonUuid(String enterprisePersonUuid) {
        this.enterprisePersonUuid = enterprisePersonUuid;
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

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
