/*
 * Checks the helper rules the screens depend on without launching the activity: expiration and
 * date text from seconds strings, newest-first sorting of posts, and SHA-512 hashing. It also
 * covers email and password validation and empty-string reads of JSON values. The Robolectric
 * runner lets SignUpFragment be built directly.
 */
package com.dorvidex.newgraphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.NewsFeedItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void expirationIsEmptyForNoneExpiredWhenPastElseTheDate() {
        // Empty and null both give empty text, and a time already past gives Expired instead of a
        // date.
        assertEquals("", UniversalMethods.getExpirationDateStringFromSecondsString(""));
        assertEquals("", UniversalMethods.getExpirationDateStringFromSecondsString(null));
        assertEquals("Expired", UniversalMethods.getExpirationDateStringFromSecondsString("1600000000"));
        // A far-future value must give a date; only its ending is checked, which leaves the rest
        // of the format free.
        assertTrue(UniversalMethods.getExpirationDateStringFromSecondsString("4102488000").endsWith("2100"));
        // the callers pass seconds
        assertEquals("01/01/2100", UniversalMethods.getDateStringWithSecondsString("4102488000", "MM/dd/yyyy"));
    }

    @Test
    public void postsSortNewestFirst() {
        ArrayList<NewsFeedItem> items = new ArrayList<>();
        for (String date : new String[]{"100", "3000", "250"}) {
            // Each post is built from JSON holding only creationDate, so the sort can depend on
            // nothing else.
            items.add(new NewsFeedItem(JsonParser.parseString("{\"creationDate\": \"" + date + "\"}").getAsJsonObject()));
        }
        ArrayList<NewsFeedItem> sorted = UniversalMethods.sortNewsFeedItems(items);
        assertEquals(Arrays.asList("3000", "250", "100"), Arrays.asList(sorted.get(0).creationDate, sorted.get(1).creationDate, sorted.get(2).creationDate));
    }

    @Test
    public void passwordsGoAsSha512AndEmailsAreChecked() {
        // The first 16 hex characters are compared with the known SHA-512 digest of abc, and 128
        // is the full length of a 512-bit digest written in hex (512 / 4).
        assertEquals("ddaf35a193617aba", UniversalMethods.createSHA512("abc").substring(0, 16));
        assertEquals(128, UniversalMethods.createSHA512("Tulip#44").length());
        // The first argument is null here, and an address with nothing after the at sign fails.
        assertTrue(UniversalMethods.isValidEmail(null, "sam@dorvidex.example", false));
        assertFalse(UniversalMethods.isValidEmail(null, "sam@", false));
    }

    @Test
    public void passwordRuleNeedsEightWithLetterDigitAndSpecial() {
        SignUpFragment signUp = new SignUpFragment();
        // Spaces are allowed inside a valid password.
        assertTrue(signUp.isValidPassword("abc 1!xy"));
        // Each failing case lacks one part: Tulip#4 has only seven characters, Tulips44 has no
        // special character, and 1234567# and the spaced one have no letter.
        assertFalse(signUp.isValidPassword("Tulip#4"));
        assertFalse(signUp.isValidPassword("Tulips44"));
        assertFalse(signUp.isValidPassword("1234567#"));
        assertFalse(signUp.isValidPassword("      1#"));
    }

    @Test
    public void missingOrNullJsonValuesReadAsEmpty() {
        JsonObject json = JsonParser.parseString("{\"a\": null, \"b\": \"x\"}").getAsJsonObject();
        // A JSON null and a missing key both read as empty text, so callers need no null checks.
        assertEquals("", UniversalMethods.getJsonElementString(json, "a"));
        assertEquals("", UniversalMethods.getJsonElementString(json, "c"));
        assertEquals("x", UniversalMethods.getJsonElementString(json, "b"));
    }
}
