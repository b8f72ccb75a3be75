/*
 * Reads a punch card and its punches from the server's JSON, building one PunchCardPunch per
 * element of punchCardPunches; PunchCardPageFragment counts those punches against requiredPunches.
 */
package com.dorvidex.models;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A punch card of the logged-in person, with its punches.
 */
public class PunchCard implements Serializable {
    private static final long serialVersionUID = 1L;
    public String theId, title, expirationDate;
    public int requiredPunches, punchCardRedemptions;
    public ArrayList<PunchCardPunch> punchCardPunches = new ArrayList<PunchCardPunch>();

    public PunchCard(JsonObject json) {
        theId = UniversalMethods.getJsonElementString(json, "theId");
        title = UniversalMethods.getJsonElementString(json, "title");
        expirationDate = UniversalMethods.getJsonElementString(json, "expirationDate");
        // requiredPunches must be present: if absent, json.get returns null and the constructor
        // throws.
        requiredPunches = json.get("requiredPunches").getAsInt();
        // -1 marks a missing redemptions count, kept apart from a real 0.
        punchCardRedemptions = json.has("punchCardRedemptions") ? json.get("punchCardRedemptions").getAsInt() : -1;
        // A card without the array keeps an empty punch list.
        if (json.has("punchCardPunches")) {
            for (JsonElement element : json.getAsJsonArray("punchCardPunches")) {
                punchCardPunches.add(new PunchCardPunch(element.getAsJsonObject()));
            }
        }
    }
}
