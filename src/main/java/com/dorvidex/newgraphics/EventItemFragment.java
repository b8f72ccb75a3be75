/*
 * Opens one event through ItemFragment's default display, passing the event as the item argument
 * and not ignoring page updates.
 */
package com.dorvidex.newgraphics;

import com.dorvidex.models.EventItem;
import com.dorvidex.models.Section;

/**
 * Shows one event: title, date, description and picture.
 */
public class EventItemFragment extends ItemFragment {
    private static final long serialVersionUID = 1L;

    public static void pushToEventItem(MainFragmentActivity activity, Section section, EventItem event) {
        activity.pushToFragment(withArguments(new EventItemFragment(), section, false, event));
    }
}
