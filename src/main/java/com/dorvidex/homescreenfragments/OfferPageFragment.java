/*
 * Shows an Offer on the home pager: its title and picture go to the HomePageFragment hooks, the
 * subtitle is built from its expiration, and a tap pushes the offer's detail screen.
 */
package com.dorvidex.homescreenfragments;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.Offer;
import com.dorvidex.models.Section;
import com.dorvidex.newgraphics.MainFragmentActivity;
import com.dorvidex.newgraphics.OffersDetailFragment;

/**
 * An every-day offer on the home screen; a tap opens its detail.
 */
public class OfferPageFragment extends HomePageFragment {
    private final Offer offer;

    public OfferPageFragment(Offer offer, Business business) {
        super(business);
        this.offer = offer;
    }

    @Override
    protected String title() {
        return offer.title;
    }

    @Override
    protected String subtitle() {
        // When the helper gives back empty text the subtitle stays empty rather than reading
        // "Expires: " alone; any other text X becomes "Expires: X".
        String expiration = UniversalMethods.getExpirationDateStringFromSecondsString(offer.expirationDate);
        return expiration.length() == 0 ? "" : "Expires: " + expiration;
    }

    @Override
    protected String picture() {
        return offer.picture;
    }

    @Override
    protected void open(MainFragmentActivity activity, Section section) {
        activity.pushToFragment(OffersDetailFragment.newInstance(section, false, offer));
    }
}
