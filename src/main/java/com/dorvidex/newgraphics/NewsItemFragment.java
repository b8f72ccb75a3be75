/*
 * Creates the screen for one news item by passing section, page-update flag and item to
 * withArguments; the view is ItemFragment's, since nothing here overrides it.
 */
package com.dorvidex.newgraphics;

import com.dorvidex.models.Section;
import com.dorvidex.models.NewsItem;

/**
 * Shows one NewsItem: title, date, text and picture.
 */
public class NewsItemFragment extends ItemFragment {
    private static final long serialVersionUID = 1L;

    public static NewsItemFragment newInstance(Section section, boolean ignorePageUpdates, NewsItem item) {
        return withArguments(new NewsItemFragment(), section, ignorePageUpdates, item);
    }
}
