/*
 * Response metadata that Gson fills by reflection, because the snake_case field names equal the
 * JSON keys; it has no setters.
 */
package com.pelvivio.endurance.spectatorapp.model.instagram.pojo;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Meta implements Serializable {
    private String code;
    private String error_type;
    private String error_message;

    public String getCode() {
        return code;
    }

    public String getError_type() {
        return error_type;
    }

    public String getError_message() {
        return error_message;
    }
}
