/*
 * A feed post kept in Business.twitterItems; it adds nothing to NewsFeedItem's fields.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;

public class TwitterItem extends NewsFeedItem {
    private static final long serialVersionUID = 1L;

    public TwitterItem(JsonObject json) {
        super(json);
    }
}
