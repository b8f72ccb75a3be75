/*
 * Holds a photo entry in the news feed; it adds no fields and leaves all reading of the JSON to
 * NewsFeedItem's constructor.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;

public class PhotoItem extends NewsFeedItem {
    private static final long serialVersionUID = 1L;

    public PhotoItem(JsonObject json) {
        super(json);
    }
}
