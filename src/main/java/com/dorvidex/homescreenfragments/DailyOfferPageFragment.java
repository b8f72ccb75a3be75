/*
 * Adds nothing of its own: its content and tap behaviour come from OfferPageFragment.
 */
package com.dorvidex.homescreenfragments;

import com.dorvidex.models.Business;
import com.dorvidex.models.Offer;

/**
 * One of today's specials on the home screen; a tap opens its detail.
 */
public class DailyOfferPageFragment extends OfferPageFragment {

    public DailyOfferPageFragment(Offer offer, Business business) {
        super(offer, business);
    }
}
