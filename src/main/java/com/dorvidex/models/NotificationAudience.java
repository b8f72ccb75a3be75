/*
 * Reads a notification group from the server's JSON; checked is true only when the text is "yes"
 * in any case, so "YES" counts while "1" or empty does not.
 */
package com.dorvidex.models;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

/**
 * A group of notifications; checked is this device's choice as the server keeps it.
 */
public class NotificationAudience {
    public String theId, name;
    public boolean checked;

    public NotificationAudience(JsonObject json) {
        theId = UniversalMethods.getJsonElementString(json, "theId");
        name = UniversalMethods.getJsonElementString(json, "name");
        checked = UniversalMethods.getJsonElementString(json, "checked").equalsIgnoreCase("yes");
    }
}
