/*
 * Builds the whole business model from the server's JSON object: scalar settings are read first,
 * then each array key is turned into a list of models through one reflective helper that calls
 * each model's JsonObject constructor. A missing required key, an unreadable colour or a malformed
 * element makes the constructor throw, so a caller gets either a fully built business or an
 * exception. The no-argument form gives grey colours, a defaultSectionId of -1, null home flags
 * and empty lists.
 */
package com.dorvidex.models;

import android.graphics.Color;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * The business whose app this is, as its server describes it. The home* flags say whether a feed
 * shows on the home screen.
 */
public class Business {
    public String logo = "", notificationZip = "";
    public String homeNews, homeEvents, homePictures, homeSurveys, homeTwitter, homeFacebook;
    public int primaryColor = Color.DKGRAY, secondaryColor = Color.GRAY, dividerColor = Color.LTGRAY;
    public int homePostsCount, defaultSectionId = -1;

    public ArrayList<Section> sectionArray = new ArrayList<Section>();
    public ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    public ArrayList<EventItem> eventItems = new ArrayList<EventItem>();
    public ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    public ArrayList<SurveyItem> surveyItems = new ArrayList<SurveyItem>();
    public ArrayList<TwitterItem> twitterItems = new ArrayList<TwitterItem>();
    public ArrayList<FacebookItem> facebookItems = new ArrayList<FacebookItem>();
    public ArrayList<Offer> offerArray = new ArrayList<Offer>();
    public ArrayList<PunchCard> punchCards = new ArrayList<PunchCard>();
    public ArrayList<CustomHomeButton> customHomeButtonArray = new ArrayList<CustomHomeButton>();
    public ArrayList<People> peopleArray = new ArrayList<People>();
    public ArrayList<NotificationAudience> notificationAudiences = new ArrayList<NotificationAudience>();

    /** An empty business, shown until the server's data arrives. */
    public Business() {
    }

    public Business(JsonObject json) throws ReflectiveOperationException {
        logo = UniversalMethods.getJsonElementString(json, "logo");
        notificationZip = UniversalMethods.getJsonElementString(json, "notificationZip");
        homeNews = flag(json, "homeNews");
        homeEvents = flag(json, "homeEvents");
        homePictures = flag(json, "homePictures");
        homeSurveys = flag(json, "homeSurveys");
        homeTwitter = flag(json, "homeTwitter");
        homeFacebook = flag(json, "homeFacebook");
        // Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException on
        // text it cannot read, which ends the constructor.
        primaryColor = Color.parseColor(json.get("primaryColor").getAsString());
        secondaryColor = Color.parseColor(json.get("secondaryColor").getAsString());
        dividerColor = Color.parseColor(json.get("dividerColor").getAsString());
        // These keys have no default: if one is absent, json.get returns null and the call on it
        // throws.
        homePostsCount = json.get("homePostsCount").getAsInt();
        defaultSectionId = json.get("defaultSectionId").getAsInt();
        // Each list is filled in place by parse and starts empty on a new instance, so after these
        // calls every list holds exactly the server's array.
        parse(json, "sections", sectionArray, Section.class);
        parse(json, "newsItems", newsItems, NewsItem.class);
        parse(json, "eventItems", eventItems, EventItem.class);
        parse(json, "photoItems", photoItems, PhotoItem.class);
        parse(json, "surveyItems", surveyItems, SurveyItem.class);
        parse(json, "twitterItems", twitterItems, TwitterItem.class);
        parse(json, "facebookItems", facebookItems, FacebookItem.class);
        parse(json, "offers", offerArray, Offer.class);
        parse(json, "punchCards", punchCards, PunchCard.class);
        parse(json, "customHomeButtons", customHomeButtonArray, CustomHomeButton.class);
        parse(json, "people", peopleArray, People.class);
        parse(json, "notificationAudiences", notificationAudiences, NotificationAudience.class);
    }

    /** A missing home flag stays null, which shows that feed. */
    private static String flag(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : null;
    }

    /** Fills list with one model, made from its JsonObject, per element of json's array key. */
    public static <T> void parse(JsonObject json, String key, ArrayList<T> list, Class<T> model) throws ReflectiveOperationException {
        // The model must have a public constructor taking a JsonObject; without one getConstructor
        // throws NoSuchMethodException, which is a ReflectiveOperationException.
        Constructor<T> constructor = model.getConstructor(JsonObject.class);
        // An absent key behaves as an empty array and leaves list unchanged.
        JsonArray array = json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
        for (JsonElement element : array) {
            // Items are appended, so calling parse twice on one list duplicates them; an exception
            // inside a model's constructor arrives wrapped in InvocationTargetException.
            list.add(constructor.newInstance(element.getAsJsonObject()));
        }
    }
}
