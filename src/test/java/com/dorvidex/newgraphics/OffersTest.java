/*
 * Exercises offers from the home screen: the first offer page in home's pager opens the offer
 * detail, whose text, expiry, link, share and redeem controls are checked. Redeeming removes the
 * offer from business and from the pager, and the birthday block signs up a birthday a chosen
 * number of days away, then either counts down or opens the birthday offer.
 */
package com.dorvidex.newgraphics;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.dorvidex.homescreenfragments.OfferPageFragment;
import com.dorvidex.models.Offer;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Offer detail, redeeming, the birthday block and birthday sign-up. */
public class OffersTest extends AppTest {

    private HomeFragment home() {
        HomeFragment home = waitForScreen(HomeFragment.class);
        // The "Meet Our Team" text is the sign that home's content has loaded.
        waitFor(() -> withText(home.getView(), "Meet Our Team") != null);
        return home;
    }

    /** Opens the detail of the home screen's first every-day offer: the one-time Free Appetizer. */
    private View openFirstOffer() {
        HomeFragment home = home();
        // The pager creates its page fragments later, so the lookup is retried until the Free
        // Appetizer page has a view.
        waitFor(() -> firstOfferPage(home) != null);
        firstOfferPage(home).getView().performClick();
        return waitForScreen(OffersDetailFragment.class).getView();
    }

    private static Fragment firstOfferPage(HomeFragment home) {
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            // Only OfferPageFragment children with a view can be read for their title; others,
            // including pages not yet created, are passed over.
            if (page.getClass() == OfferPageFragment.class && page.getView() != null
                    && text(page.getView(), R.id.pageTitleTextView).equals("Free Appetizer")) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void detailShowsTheOfferAndOpensItsLinkAndShare() {
        launch();
        View detail = openFirstOffer();
        // The first 19 characters are exactly the heading "One free appetizer:".
        assertEquals("One free appetizer:", text(detail, R.id.offerDescriptionTextView).substring(0, 19));
        assertTrue(text(detail, R.id.offerDescriptionTextView).matches("(?s).*Wings.*Nachos.*"));
        // The expiry line may show either of the two dates.
        assertTrue(text(detail, R.id.daysLeftTextView).matches("Dec 31, 2029|Jan 1, 2030"));
        assertEquals("Redemption Code: APP-1001", text(detail, R.id.redemptionHeaderTextView));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.redeemButtonHolder).getVisibility());
        // The offer image arrives later, so its drawable is awaited.
        waitFor(() -> ((ImageView) detail.findViewById(R.id.imageView1)).getDrawable() != null);
        detail.findViewById(R.id.linkView).performClick();
        // getNextStartedActivity takes intents in start order, so the browser intent is read
        // before the share click adds the chooser.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/menu", browser.getDataString());
        detail.findViewById(R.id.shareLayout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared item is a content Uri inside the chooser's wrapped intent.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Offer 1 in the loaded data is Happy Hour, which never expires and shows neither a redeem
        // button nor a link.
        Offer happyHour = MainFragmentActivity.business.offerArray.get(1);
        activity.pushToFragment(OffersDetailFragment.newInstance(null, false, happyHour));
        View never = waitForScreen(OffersDetailFragment.class).getView();
        assertEquals("Never", text(never, R.id.daysLeftTextView));
        assertEquals(View.GONE, never.findViewById(R.id.redeemButtonHolder).getVisibility());
        assertEquals(View.GONE, never.findViewById(R.id.linkView).getVisibility());
    }

    @Test
    public void redeemingOnceRemovesTheOfferAndAgainSaysAlreadyRedeemed() {
        launch();
        // The appetizer is kept before redeeming, since redeeming removes it from offerArray and
        // index 0 then holds Happy Hour.
        Offer appetizer = MainFragmentActivity.business.offerArray.get(0);
        openFirstOffer().findViewById(R.id.redeemButton).performClick();
        // Redeeming shows a waitstaff warning first, then the success message.
        assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("Only the waitstaff can redeem"));
        assertEquals("Your offer has been successfully redeemed!", answerAlert(BUTTON_POSITIVE));
        HomeFragment home = waitForScreen(HomeFragment.class);
        assertEquals("Happy Hour", MainFragmentActivity.business.offerArray.get(0).title);
        ViewPager pager = home.getView().findViewById(R.id.offerPagerView);
        // One second of looper time lets the pager drop the removed page and lay out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("[Happy Hour]", shownPages(pager).toString());
        // Count, shown titles and child count together check that no leftover page view remains.
        assertEquals(1, pager.getChildCount());

        activity.pushToFragment(OffersDetailFragment.newInstance(null, false, appetizer));
        waitForScreen(OffersDetailFragment.class).getView().findViewById(R.id.redeemButton).performClick();
        answerAlert(BUTTON_POSITIVE);
        // The kept appetizer shows the already-redeemed notice after the same warning alert.
        assertEquals("Notice! This offer has already been redeemed!", answerAlert(BUTTON_POSITIVE));
    }

    /** The titles of the pages that pager lays out with a width. */
    private static List<String> shownPages(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages with no width have not been laid out, so they are not counted as shown.
            if (pager.getChildAt(i).getWidth() > 0) {
                titles.add(text(pager.getChildAt(i), R.id.pageTitleTextView));
            }
        }
        return titles;
    }

    /** Signs up from the home birthday block with the birthday in days from today. */
    private View signUpBirthday(int days) {
        View home = home().getView();
        assertEquals("You haven't signed up for Birthday rewards yet.", text(home, R.id.birthdaySubTextView));
        home.findViewById(R.id.birthdayLayout).performClick();
        View signUp = waitForScreen(BirthdaySignUpFragment.class).getView();
        // The date is today plus days, thirty years back, so days 10 puts the birthday 10 days
        // ahead; DatePicker months start at 0, hence the minus one.
        LocalDate birthday = LocalDate.now().plusDays(days).minusYears(30);
        ((DatePicker) signUp.findViewById(R.id.birthdayDatePicker)).updateDate(birthday.getYear(), birthday.getMonthValue() - 1, birthday.getDayOfMonth());
        signUp.findViewById(R.id.birthdaySendButton).performClick();
        // The bottom text no longer starting with "Get started" marks the sign-up as applied on
        // home.
        waitFor(() -> screen() instanceof HomeFragment && !text(screen().getView(), R.id.birthdayBottomTextView).startsWith("Get started"));
        return screen().getView();
    }

    @Test
    public void birthdaySignUpMakesTheBlockInactiveWithTheDaysToGo() {
        launch();
        View home = signUpBirthday(10);
        // A birthday 10 days away gives the countdown text.
        assertEquals("10 days to go!", text(home, R.id.birthdaySubTextView));
        home.findViewById(R.id.birthdayLayout).performClick();
        // Clicking the inactive block opens a home screen for a section with template 19.
        waitFor(() -> screen() instanceof HomeFragment && ((HomeFragment) screen()).currentSection != null);
        assertEquals("19", ((HomeFragment) screen()).currentSection.template_id);
    }

    @Test
    public void birthdayTodayMakesTheBlockActiveAndOpensTheOffer() {
        launch();
        View home = signUpBirthday(0);
        // A birthday today makes the block active, and clicking it opens the Free Birthday Dessert
        // offer with its redeem button.
        assertEquals("Redeem your FREE reward today!", text(home, R.id.birthdaySubTextView));
        home.findViewById(R.id.birthdayLayout).performClick();
        View detail = waitForScreen(OffersDetailFragment.class).getView();
        assertEquals("Free Birthday Dessert", text(detail, R.id.offerTitleTextView));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.redeemButtonHolder).getVisibility());
    }
}
