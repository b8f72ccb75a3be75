/*
 * Shows a Facebook post with ItemFragment's layout, changing only where the body text comes from.
 */
package com.dorvidex.newgraphics;

import com.dorvidex.models.FacebookItem;
import com.dorvidex.models.NewsFeedItem;
import com.dorvidex.models.Section;

/**
 * Shows one Facebook post; with an empty description, the shared post's text.
 */
public class FacebookItemFragment extends ItemFragment {
    private static final long serialVersionUID = 1L;

    public static FacebookItemFragment newInstance(Section section, boolean ignorePageUpdates, FacebookItem item) {
        return withArguments(new FacebookItemFragment(), section, ignorePageUpdates, item);
    }

    @Override
    protected String description(NewsFeedItem item) {
        // The cast needs the item argument to be a FacebookItem, as newInstance gives it; an empty
        // description falls back to postDescription, which if also empty hides the text view.
        return item.description.length() == 0 ? ((FacebookItem) item).postDescription : item.description;
    }
}
