/*
 * A feed post kept in Business.facebookItems that also reads postDescription, which
 * FacebookItemFragment shows in place of an empty description.
 */
package com.dorvidex.models;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

public class FacebookItem extends NewsFeedItem {
    private static final long serialVersionUID = 1L;
    /** The shared post's own text, shown when the item's description is empty. */
    public String postDescription;

    public FacebookItem(JsonObject json) {
        super(json);
        postDescription = UniversalMethods.getJsonElementString(json, "postDescription");
    }
}
