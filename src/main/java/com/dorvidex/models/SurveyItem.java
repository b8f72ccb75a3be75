/*
 * Reads a survey post with its hide flag and page, and keeps on the device whether this survey was
 * taken, under a key made from the post's theId.
 */
package com.dorvidex.models;

import android.content.Context;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

public class SurveyItem extends NewsFeedItem {
    private static final long serialVersionUID = 1L;
    public boolean hideFromMainSection;
    /** The page where the survey is taken. */
    public String surveyURL;

    public SurveyItem(JsonObject json) {
        super(json);
        hideFromMainSection = UniversalMethods.getJsonElementString(json, "hideFromMainSection").equalsIgnoreCase("yes");
        surveyURL = UniversalMethods.getJsonElementString(json, "surveyURL");
    }

    /**
     * Whether this survey was taken in the app, as stored on the device; checkStored false asks
     * nothing of the device and answers false.
     */
    public Boolean userHasTakenSurvey(Context context, boolean checkStored) {
        // For theId "12" the key is "surveyTaken12"; only a stored "yes" answers true, and a
        // missing value answers false.
        return checkStored && "yes".equals(UniversalMethods.getStoredStringForKey(context, "surveyTaken" + theId));
    }

    public void setUserHasTakenSurvey(Context context) {
        // Stores "yes" under the same key, so later checks with checkStored true answer true.
        UniversalMethods.storeStringForKey(context, "yes", "surveyTaken" + theId);
    }
}
