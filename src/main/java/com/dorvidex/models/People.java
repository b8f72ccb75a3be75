/*
 * Reads one person of the business from the server's JSON, keeping names, title, email, picture
 * and description as the helper's text.
 */
package com.dorvidex.models;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A person of the business; visible people are shown with a profile.
 */
public class People implements Serializable {
    private static final long serialVersionUID = 1L;
    public String theId, firstName, lastName, title, email, picture, description;
    public boolean visible;

    public People(JsonObject json) {
        theId = UniversalMethods.getJsonElementString(json, "theId");
        firstName = UniversalMethods.getJsonElementString(json, "firstName");
        lastName = UniversalMethods.getJsonElementString(json, "lastName");
        title = UniversalMethods.getJsonElementString(json, "title");
        email = UniversalMethods.getJsonElementString(json, "email");
        picture = UniversalMethods.getJsonElementString(json, "picture");
        description = UniversalMethods.getJsonElementString(json, "description");
        // Only the text "yes", in any case, makes a person visible; "no", empty or any other text
        // leaves them hidden.
        visible = UniversalMethods.getJsonElementString(json, "visible").equalsIgnoreCase("yes");
    }
}
