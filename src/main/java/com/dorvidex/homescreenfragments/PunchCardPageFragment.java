/*
 * Shows a PunchCard on the home pager with a progress subtitle counted from its punches, no
 * picture, and a tap that pushes the card's detail screen.
 */
package com.dorvidex.homescreenfragments;

import com.dorvidex.models.Business;
import com.dorvidex.models.PunchCard;
import com.dorvidex.models.PunchCardPunch;
import com.dorvidex.models.Section;
import com.dorvidex.newgraphics.MainFragmentActivity;
import com.dorvidex.newgraphics.PunchCardDetailsFragment;

/**
 * A punch card of the logged-in person on the home screen; a tap opens its details.
 */
public class PunchCardPageFragment extends HomePageFragment {
    private final PunchCard punchCard;

    public PunchCardPageFragment(PunchCard punchCard, Business business) {
        super(business);
        this.punchCard = punchCard;
    }

    @Override
    protected String title() {
        return punchCard.title;
    }

    @Override
    protected String subtitle() {
        // Counts only punches that are both punched and still valid; with 10 required, 4 punched
        // and one of those expired, the subtitle reads "3 of 10 punches".
        int punched = 0;
        for (PunchCardPunch punch : punchCard.punchCardPunches) {
            if (punch.punched && punch.isValidPunch(getActivity())) {
                punched++;
            }
        }
        return punched + " of " + punchCard.requiredPunches + " punches";
    }

    @Override
    protected String picture() {
        // Always empty, so the page is given no picture name.
        return "";
    }

    @Override
    protected void open(MainFragmentActivity activity, Section section) {
        activity.pushToFragment(PunchCardDetailsFragment.newInstance(section, false, punchCard));
    }
}
