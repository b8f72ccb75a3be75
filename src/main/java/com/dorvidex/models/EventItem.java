/*
 * A feed post kept in Business.eventItems; it adds nothing to NewsFeedItem's fields.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;

public class EventItem extends NewsFeedItem {
    private static final long serialVersionUID = 1L;

    public EventItem(JsonObject json) {
        super(json);
    }
}
