/*
 * Reads one setting of a section from the server's JSON as three texts;
 * Section.getSectionCustomization finds it by type, ignoring case, and only the first setting of a
 * type is reachable.
 */
package com.dorvidex.models;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A named setting of a section: custom1 is a text, custom2 an image name.
 */
public class SectionCustomization implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type, custom1, custom2;

    public SectionCustomization(JsonObject json) {
        type = UniversalMethods.getJsonElementString(json, "type");
        custom1 = UniversalMethods.getJsonElementString(json, "custom1");
        custom2 = UniversalMethods.getJsonElementString(json, "custom2");
    }
}
