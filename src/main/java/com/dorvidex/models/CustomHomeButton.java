/*
 * Reads a home button's title and section id from the server's JSON, both kept as the text the
 * helper returns.
 */
package com.dorvidex.models;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

/**
 * A home screen button that opens the section section_id.
 */
public class CustomHomeButton {
    public String title, section_id;

    public CustomHomeButton(JsonObject json) {
        title = UniversalMethods.getJsonElementString(json, "title");
        section_id = UniversalMethods.getJsonElementString(json, "section_id");
    }
}
