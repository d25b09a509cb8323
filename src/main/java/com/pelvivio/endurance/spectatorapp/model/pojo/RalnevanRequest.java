/*
 * Holds an app key, install id, type, registration id and numeric offset, and lets callers check
 * with isComplete whether every field has been filled.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import android.text.TextUtils;

public class RalnevanRequest {

    private String appKey;
    private String installID;
    private String type;
    private String registrationID;
    /**
     * Boxed so an unset offset stays null and isComplete can detect it; getOffset unboxes it and
     * throws NullPointerException while it is still null.
     */
    private Integer offset;

    public RalnevanRequest() {
    }

    /**
     * The GCMTokenId argument is stored as registrationID.
     */
    public RalnevanRequest(String appKey, String installID, String type, String GCMTokenId, int offset) {
        this.appKey = appKey;
        this.installID = installID;
        this.type = type;
        this.registrationID = GCMTokenId;
        this.offset = offset;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setInstallID(String installID) {
        this.installID = installID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getInstallID() {
        return installID;
    }

    public String getType() {
        return type;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * True only when all four strings are neither null nor empty, since TextUtils.isEmpty treats
     * both as empty, and offset has been set; an offset of 0 still counts as set.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(appKey)
                && !TextUtils.isEmpty(installID)
                && !TextUtils.isEmpty(type)
                && !TextUtils.isEmpty(registrationID)
                && offset != null;
    }
}
