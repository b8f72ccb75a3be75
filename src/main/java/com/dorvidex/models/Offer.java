/*
 * Reads an offer from the server's JSON and sorts a business's offers into three kinds: the
 * birthday offer, weekday specials whose day names today, and every-day offers with an empty day.
 * Birthday offers are left out of both day lists, so a birthday offer never shows among them. The
 * birthday status and days-until count arrive as text and are turned into an enum and an int.
 */
package com.dorvidex.models;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * An offer of the business. An offer with a day is that weekday's special; one without is
 * offered every day. The birthday offer carries this device's birthday status.
 */
public class Offer implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum BirthdayStatus { NotSignedUp, Inactive, Active }

    public String theId, title, itemDescription, expirationDate, isOneTimeOffer, punchCode, redeemOptions,
            picture, websiteURL, websiteText, day;
    public boolean isBirthdayOffer;
    public BirthdayStatus birthdayStatus = BirthdayStatus.NotSignedUp;
    public int daysUntilBirthday;

    public Offer(JsonObject json) {
        theId = UniversalMethods.getJsonElementString(json, "theId");
        title = UniversalMethods.getJsonElementString(json, "title");
        itemDescription = UniversalMethods.getJsonElementString(json, "itemDescription");
        expirationDate = UniversalMethods.getJsonElementString(json, "expirationDate");
        isOneTimeOffer = UniversalMethods.getJsonElementString(json, "isOneTimeOffer");
        punchCode = UniversalMethods.getJsonElementString(json, "punchCode");
        redeemOptions = UniversalMethods.getJsonElementString(json, "redeemOptions");
        picture = UniversalMethods.getJsonElementString(json, "picture");
        websiteURL = UniversalMethods.getJsonElementString(json, "websiteURL");
        websiteText = UniversalMethods.getJsonElementString(json, "websiteText");
        day = UniversalMethods.getJsonElementString(json, "day");
        isBirthdayOffer = UniversalMethods.getJsonElementString(json, "isBirthdayOffer").equalsIgnoreCase("yes");
        String status = UniversalMethods.getJsonElementString(json, "birthdayStatus");
        // Matches the status name without regard to case, so "active" gives Active; text matching
        // no name leaves the default NotSignedUp.
        for (BirthdayStatus value : BirthdayStatus.values()) {
            if (value.name().equalsIgnoreCase(status)) {
                birthdayStatus = value;
            }
        }
        String days = UniversalMethods.getJsonElementString(json, "daysUntilBirthday");
        // Empty text gives 0; non-numeric text makes Integer.parseInt throw NumberFormatException
        // out of the constructor.
        daysUntilBirthday = days.length() > 0 ? Integer.parseInt(days) : 0;
    }

    /**
     * Returns the first birthday offer in server order, or null when the business has none.
     */
    public static Offer getBirthdayOffer(Business business) {
        for (Offer offer : business.offerArray) {
            if (offer.isBirthdayOffer) {
                return offer;
            }
        }
        return null;
    }

    /**
     * The offers whose day is today's weekday.
     */
    public static ArrayList<Offer> getTodaysOffers(Business business) {
        // Locale.US makes the weekday an English name such as "Monday" whatever the device
        // language, and the day comparison ignores case, so "monday" matches too.
        String today = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
        ArrayList<Offer> offers = new ArrayList<Offer>();
        for (Offer offer : business.offerArray) {
            if (!offer.isBirthdayOffer && offer.day.equalsIgnoreCase(today)) {
                offers.add(offer);
            }
        }
        return offers;
    }

    public static ArrayList<Offer> getEveryDayOffers(Business business) {
        ArrayList<Offer> offers = new ArrayList<Offer>();
        for (Offer offer : business.offerArray) {
            // Only an empty day makes an offer every-day; an offer with a named weekday never
            // appears here.
            if (!offer.isBirthdayOffer && offer.day.length() == 0) {
                offers.add(offer);
            }
        }
        return offers;
    }
}
