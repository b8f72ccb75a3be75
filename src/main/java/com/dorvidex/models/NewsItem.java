/*
 * A feed post kept in Business.newsItems; it adds nothing to NewsFeedItem's fields.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;

public class NewsItem extends NewsFeedItem {
    private static final long serialVersionUID = 1L;

    public NewsItem(JsonObject json) {
        super(json);
    }
}
