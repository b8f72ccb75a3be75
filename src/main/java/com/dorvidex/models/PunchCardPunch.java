/*
 * Reads one punch of a card as a punched flag and expiration text, and judges whether it still
 * counts by the expiration text the shared helper makes from it.
 */
package com.dorvidex.models;

import android.content.Context;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * One box of a punch card; a punch with an expiration date counts only until then.
 */
public class PunchCardPunch implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean punched;
    public String expirationDate;

    public PunchCardPunch(JsonObject json) {
        punched = UniversalMethods.getJsonElementString(json, "punched").equalsIgnoreCase("yes");
        expirationDate = UniversalMethods.getJsonElementString(json, "expirationDate");
    }

    public boolean isValidPunch(Context context) {
        // A punch is invalid only when that text is exactly "Expired"; any other text, empty
        // included, counts as valid.
        return !UniversalMethods.getExpirationDateStringFromSecondsString(expirationDate).equals("Expired");
    }
}
