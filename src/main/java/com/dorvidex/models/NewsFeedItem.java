/*
 * Reads the common fields of a feed post from its JSON object as text; being Serializable lets
 * screens carry it in a fragment's argument Bundle, and ItemFragment later formats the date text
 * for display.
 */
package com.dorvidex.models;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A post of the business's feed; creationDate is in seconds since 1970.
 */
public class NewsFeedItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String theId, title, description, creationDate, picture;

    public NewsFeedItem(JsonObject json) {
        theId = UniversalMethods.getJsonElementString(json, "theId");
        title = UniversalMethods.getJsonElementString(json, "title");
        description = UniversalMethods.getJsonElementString(json, "description");
        creationDate = UniversalMethods.getJsonElementString(json, "creationDate");
        picture = UniversalMethods.getJsonElementString(json, "picture");
    }
}
