/*
 * Adapts a NewsFeedItem to the home pager by handing its title, description and picture straight
 * to the HomePageFragment hooks, with the business passed to the base class.
 */
package com.dorvidex.homescreenfragments;

import com.dorvidex.models.Business;
import com.dorvidex.models.NewsFeedItem;

/**
 * A post of the feed on the home screen's news pager.
 */
public class NewsPageFragment extends HomePageFragment {
    private final NewsFeedItem item;

    public NewsPageFragment(NewsFeedItem item, Business business) {
        super(business);
        this.item = item;
    }

    @Override
    protected String title() {
        return item.title;
    }

    @Override
    protected String subtitle() {
        return item.description;
    }

    @Override
    protected String picture() {
        return item.picture;
    }
}
