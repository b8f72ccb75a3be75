/*
 * Fills a home pager page from one event: its title, its picture, and a subtitle formatted from
 * its creationDate in seconds. A tap pushes the event's screen in the home screen's section.
 */
package com.dorvidex.homescreenfragments;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.Section;
import com.dorvidex.newgraphics.EventItemFragment;
import com.dorvidex.newgraphics.MainFragmentActivity;

/**
 * An event on the home screen; a tap opens it.
 */
public class EventsPageFragment extends HomePageFragment {
    private final EventItem event;

    public EventsPageFragment(EventItem event, Business business) {
        super(business);
        this.event = event;
    }

    @Override
    protected String title() {
        return event.title;
    }

    @Override
    protected String subtitle() {
        // Formats as weekday, month and day; a creationDate that can't be parsed is shown as time
        // 0.
        return UniversalMethods.getDateStringWithSecondsString(event.creationDate, "EEE, MMM d");
    }

    @Override
    protected String picture() {
        return event.picture;
    }

    @Override
    protected void open(MainFragmentActivity activity, Section section) {
        EventItemFragment.pushToEventItem(activity, section, event);
    }
}
