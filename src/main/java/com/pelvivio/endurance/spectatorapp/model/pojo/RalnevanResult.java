/*
 * Wraps a single string value, xid, with a getter and setter.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

public class RalnevanResult {

    private String xid;

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getXid() {
        return xid;
    }
}
