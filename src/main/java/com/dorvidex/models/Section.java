/*
 * Reads a section and its customizations from the server's JSON; MainFragmentActivity uses
 * template_id to choose the section's screen and compares showsOnDock and showsOnSide with "yes"
 * to place its buttons, while getSectionCustomization looks settings up by type.
 */
package com.dorvidex.models;

import android.content.Context;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of the business's app; template_id names the screen that shows it.
 */
public class Section implements Serializable {
    private static final long serialVersionUID = 1L;
    public String theId, name, template_id, showsOnDock, showsOnSide;
    public ArrayList<SectionCustomization> customizations = new ArrayList<SectionCustomization>();

    public Section(JsonObject json) {
        theId = UniversalMethods.getJsonElementString(json, "theId");
        name = UniversalMethods.getJsonElementString(json, "name");
        template_id = UniversalMethods.getJsonElementString(json, "template_id");
        showsOnDock = UniversalMethods.getJsonElementString(json, "showsOnDock");
        showsOnSide = UniversalMethods.getJsonElementString(json, "showsOnSide");
        // Without the array the section has no customizations, and every lookup returns null.
        if (json.has("customizations")) {
            for (JsonElement element : json.getAsJsonArray("customizations")) {
                customizations.add(new SectionCustomization(element.getAsJsonObject()));
            }
        }
    }

    /**
     * The section's customization of the given type, or null when it has none.
     */
    public SectionCustomization getSectionCustomization(Context context, String type) {
        // Returns the first match in server order, comparing types without case, so a later
        // duplicate of a type is never returned.
        for (SectionCustomization customization : customizations) {
            if (customization.type.equalsIgnoreCase(type)) {
                return customization;
            }
        }
        return null;
    }
}
