/*
 * Copies the five profile fields out of a JSONObject and writes them back under the same keys, so
 * a user saved as JSON can be rebuilt through this constructor.
 */
package com.pelvivio.passport.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A Facebook account as Graph /me gives it (id, name, email, first_name, last_name).
 */
public class FacebookUser implements Serializable {
    private String id;
    private String name;
    private String email;
    private String firstName;
    private String lastName;

    public FacebookUser(JSONObject me) {
        // isNull is checked first because optString turns a JSON null into the text "null" and a
        // missing key into "". Both cases become Java null here.
        id = me.isNull("id") ? null : me.optString("id");
        name = me.isNull("name") ? null : me.optString("name");
        email = me.isNull("email") ? null : me.optString("email");
        firstName = me.isNull("first_name") ? null : me.optString("first_name");
        lastName = me.isNull("last_name") ? null : me.optString("last_name");
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject me = new JSONObject();
        // In org.json, put with a null value removes the key, so absent fields are left out
        // instead of being written as JSON null.
        me.put("id", id);
        me.put("name", name);
        me.put("email", email);
        me.put("first_name", firstName);
        me.put("last_name", lastName);
        return me;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
