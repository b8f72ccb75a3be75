/*
 * Creates the screen for one Twitter item by passing section, page-update flag and item to
 * withArguments; the view is ItemFragment's, since nothing here overrides it.
 */
package com.dorvidex.newgraphics;

import com.dorvidex.models.Section;
import com.dorvidex.models.TwitterItem;

/**
 * Shows one TwitterItem: title, date, text and picture.
 */
public class TwitterItemFragment extends ItemFragment {
    private static final long serialVersionUID = 1L;

    public static TwitterItemFragment newInstance(Section section, boolean ignorePageUpdates, TwitterItem item) {
        return withArguments(new TwitterItemFragment(), section, ignorePageUpdates, item);
    }
}
