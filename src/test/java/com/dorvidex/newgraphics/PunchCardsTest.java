/*
 * Drives the Rewards tab through the running activity, checking what the server sends for the
 * stored loginID. A test logs in by storing a loginID before launch, or leaves it out to stay
 * logged out. It then opens the punch card list from the dock and checks the rows, the details
 * screen, the refresh on coming back and account deletion. openRewards is the shared way in, and
 * it returns only once the list is filled and idle.
 */
package com.dorvidex.newgraphics;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dorvidex.customclass.UniversalMethods;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Punch cards: the list, its refresh and details, and account deletion. */
public class PunchCardsTest extends AppTest {

    private ListView openRewards() {
        withText(activity.findViewById(R.id.dockHolder), "Rewards").performClick();
        ListView list = waitForScreen(PunchCardsFragment.class).getView().findViewById(R.id.listView);
        // Three children are the intro row plus two cards. Also waiting for the top progress bar
        // to be gone keeps the asserts from reading rows while a load is still running.
        waitFor(() -> list.getChildCount() == 3 && activity.findViewById(R.id.topProgressBar).getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void loggedOutDialogCancelGoesToTheDefaultSection() {
        launch();
        withText(activity.findViewById(R.id.dockHolder), "Rewards").performClick();
        waitForScreen(PunchCardsFragment.class);
        // With no loginID stored the screen shows a login prompt, and answering it with the
        // negative button must land on the home section whose id is 1.
        assertEquals("You must login or sign up in order to use punch cards.", answerAlert(BUTTON_NEGATIVE));
        waitFor(() -> screen() instanceof HomeFragment && ((HomeFragment) screen()).currentSection != null);
        assertEquals("1", ((HomeFragment) screen()).currentSection.theId);
    }

    @Test
    public void listShowsTheServersCardsAndOpensDetails() {
        // Storing loginID before launch makes the app treat person 2 as logged in, so the server
        // returns that person's punches and redemptions.
        UniversalMethods.storeStringForKey(RuntimeEnvironment.getApplication(), "2", "loginID");
        launch();
        ListView list = openRewards();
        assertEquals("Fill a card, get a free meal.", text(list.getChildAt(0), R.id.punchCardTextView));
        View coffee = list.getChildAt(1);
        assertEquals("Coffee Card", text(coffee, R.id.titleTextView));
        // two valid punches of eight; the third has expired
        assertEquals("25.0% - Redeemed 1 time", text(coffee, R.id.progressTextView));
        assertTrue(text(coffee, R.id.expirationTextView).startsWith("Expires: "));
        // The second card shows no progress and no redemptions, and its expiration text is
        // INVISIBLE, not GONE; a layout change that collapses it fails this check.
        assertEquals("0.0% - Redeemed 0 times", text(list.getChildAt(2), R.id.progressTextView));
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.expirationTextView).getVisibility());
        coffee.performClick();
        View details = waitForScreen(PunchCardDetailsFragment.class).getView();
        assertEquals("Coffee Card", text(details, R.id.itemTitleTextView));
        // The details screen labels every required box by its state, so a punched box, an expired
        // one and the last empty box of eight must all appear.
        assertTrue(withText(details, "Punch 2: punched") != null && withText(details, "Punch 3: punch expired") != null
                && withText(details, "Punch 8: not punched") != null);
    }

    @Test
    public void comingBackRefreshesTheListFromTheServer() {
        UniversalMethods.storeStringForKey(RuntimeEnvironment.getApplication(), "2", "loginID");
        launch();
        ListView list = openRewards();
        list.getChildAt(1).performClick();
        waitForScreen(PunchCardDetailsFragment.class);
        // Emptying the shared business list before going back means a later size of 2 can only
        // come from a new fetch, not from the cards already held.
        MainFragmentActivity.business.punchCards = new ArrayList<>();
        activity.onBackPressed();
        ListView refreshed = waitForScreen(PunchCardsFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> MainFragmentActivity.business.punchCards.size() == 2 && refreshed.getChildCount() == 3
                && activity.findViewById(R.id.topProgressBar).getVisibility() == View.GONE);
    }

    @Test
    public void deleteAccountRemovesItOnTheServer() {
        UniversalMethods.storeStringForKey(RuntimeEnvironment.getApplication(), "2", "loginID");
        launch();
        openRewards();
        // Logged in, the header's top-left button reads Delete Account instead of Refresh as on
        // the home screen.
        assertEquals("Delete Account", text(activity.findViewById(R.id.header), R.id.topLeftButton));
        activity.findViewById(R.id.topLeftButton).performClick();
        // Two alerts follow in order: the confirmation, answered with the positive button, and
        // then the result message.
        assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("Are you sure you want to delete"));
        assertEquals("Your account has been deleted.", answerAlert(BUTTON_POSITIVE));
        // Deleting must also clear the loginID stored on the device.
        assertNull(UniversalMethods.getStoredStringForKey(activity, "loginID"));
        waitFor(() -> screen() instanceof HomeFragment);
        // Logging in again with the deleted account's email and password shows that the server
        // removed the account, not only that the app forgot it.
        LoginFragment login = LoginFragment.newInstance(MainFragmentActivity.business.sectionArray.get(1), false, "sam@dorvidex.example");
        activity.pushToFragment(login);
        View view = waitForScreen(LoginFragment.class).getView();
        ((android.widget.EditText) view.findViewById(R.id.loginPasswordEditText)).setText("Punch#2026");
        view.findViewById(R.id.loginImageView).performClick();
        assertEquals("The username or password is not correct. Please try again.", answerAlert(BUTTON_POSITIVE));
    }
}
