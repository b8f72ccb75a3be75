/*
 * Launches the app against the server and checks what its business data builds: the header, the
 * dock, offers, posts, custom buttons, refresh, the home pager pages and section changes. home
 * waits for a text from the business data, so each test starts on a filled home screen. pageOf
 * finds a pager page among the home's child fragments once it has a view. Two tests replace or
 * stop the server before a refresh to change or withhold the data.
 */
package com.dorvidex.newgraphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvidex.homescreenfragments.EventsPageFragment;
import com.dorvidex.homescreenfragments.OfferPageFragment;
import com.dorvidex.homescreenfragments.PunchCardPageFragment;
import com.dorvidex.customclass.UniversalMethods;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.BackendServer;

/** Start, home screen, refresh, pager pages and sections. */
public class StartAndHomeTest extends AppTest {

    private HomeFragment home() {
        HomeFragment home = waitForScreen(HomeFragment.class);
        waitFor(() -> withText(home.getView(), "Meet Our Team") != null);
        return home;
    }

    @Test
    public void startShowsHeaderDockAndHomeFromTheServer() {
        launch();
        View home = home().getView();
        // Before login the top-left button reads Refresh, and the refreshing overlay is GONE while
        // idle.
        assertEquals("Refresh", text(activity.findViewById(R.id.header), R.id.topLeftButton));
        assertNotNull(withText(activity.findViewById(R.id.dockHolder), "Rewards"));
        assertEquals(View.GONE, activity.findViewById(R.id.refreshingView).getVisibility());
        // The cover image arrives after the screen is shown, hence the wait rather than a direct
        // check.
        waitFor(() -> ((ImageView) home.findViewById(R.id.homeCoverImageView)).getDrawable() != null);
    }

    @Test
    public void homeShowsOffersPostsButtonsAndSignUp() {
        launch();
        View home = home().getView();
        // The heading is built from today's weekday in the default locale and upper-cased, so the
        // expected text is computed the same way instead of being fixed.
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date()).toUpperCase();
        assertEquals(weekday + "'S SPECIALS", text(home, R.id.dailyOfferTextView));
        // Logged out, the home offers sign-up and hides the punch card pager.
        assertEquals("Sign up for Rewards", text(home, R.id.punchCardButton));
        assertEquals(View.VISIBLE, home.findViewById(R.id.punchCardButtonLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.punchCardPagerHolder).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.notificationButtonLayout).getVisibility());
        // nine posts, one survey hidden from the home: homePostsCount 8 rows, newest first
        ListView posts = home.findViewById(R.id.homePostsListView);
        assertEquals(8, posts.getAdapter().getCount());
        assertEquals("New Patio Open", text(posts.getChildAt(0), R.id.titleNewsFeedItemTextView));
        assertEquals("Winter Menu", text(posts.getChildAt(7), R.id.titleNewsFeedItemTextView));
        // Row 6 carries this text in its description, not its title.
        assertEquals("Thanks for 10,000 likes!", text(posts.getChildAt(6), R.id.descriptionNewsFeedItemTextView));
        ViewGroup buttons = home.findViewById(R.id.customButtonHolder);
        int first = ((ColorDrawable) buttons.getChildAt(0).findViewById(R.id.buttonTextView).getBackground()).getColor();
        int second = ((ColorDrawable) buttons.getChildAt(1).findViewById(R.id.buttonTextView).getBackground()).getColor();
        assertEquals(MainFragmentActivity.business.primaryColor, first);
        // The second button's colour must equal manipulateColor of the first with 0.8, which ties
        // both to the business primary colour.
        assertEquals(UniversalMethods.manipulateColor(first, 0.8f), second);
        home.findViewById(R.id.punchCardButton).performClick();
        // The sign-up button opens the punch card screen for section 2 even while logged out.
        assertEquals("2", waitForScreen(PunchCardsFragment.class).currentSection.theId);
    }

    @Test
    public void refreshShowsTheServersNewData() throws Exception {
        launch();
        home();
        // The changed file lives in a temp folder, and BackendServer looks for images beside its
        // data file, so the images in stubs/backend are not served during this test.
        Path changed = Files.createTempDirectory("data").resolve("business.json");
        // Only one label is replaced, so seeing the new label after refresh proves that new data
        // reached the screen.
        Files.writeString(changed, Files.readString(Paths.get("stubs/backend/business.json")).replace("Meet Our Team", "Our People"));
        server.stop();
        // Reusing port 8765 lets the app reach the new server without changing its address.
        server = new BackendServer(changed).start(8765);
        activity.findViewById(R.id.topLeftButton).performClick();
        waitFor(() -> withText(screen().getView(), "Our People") != null);
    }

    @Test
    public void failedRefreshKeepsTheScreen() {
        launch();
        home();
        server.stop();
        activity.findViewById(R.id.topLeftButton).performClick();
        // The refreshing overlay shows at once, then must hide after the failed request while the
        // old content stays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshingView).getVisibility());
        waitFor(() -> activity.findViewById(R.id.refreshingView).getVisibility() == View.GONE);
        assertNotNull(withText(screen().getView(), "Meet Our Team"));
    }

    @Test
    public void pagerPagesOpenTheirItems() {
        // Logged out, the punch card pager is hidden, so a loginID is stored first to get all
        // three page types.
        UniversalMethods.storeStringForKey(org.robolectric.RuntimeEnvironment.getApplication(), "2", "loginID");
        launch();
        for (Class<? extends Fragment> page : new Class[]{OfferPageFragment.class, EventsPageFragment.class, PunchCardPageFragment.class}) {
            // Each round looks the home screen up again after going back, instead of reusing the
            // earlier reference.
            HomeFragment home = home();
            // A page counts only once it has a view, since the click below needs one.
            waitFor(() -> pageOf(home, page) != null);
            pageOf(home, page).getView().performClick();
            Class<? extends Fragment> screen = page == EventsPageFragment.class ? EventItemFragment.class
                    : page == OfferPageFragment.class ? OffersDetailFragment.class : PunchCardDetailsFragment.class;
            Fragment opened = waitForScreen(screen);
            assertNotEquals(home, opened);
            activity.onBackPressed();
        }
    }

    private static Fragment pageOf(HomeFragment home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            // The exact class is matched, not instanceof, so a subclass page does not count.
            if (fragment.getClass() == type && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void dockMenuAndBackOpenSections() {
        launch();
        home();
        withText(activity.findViewById(R.id.dockHolder), "Notifications").performClick();
        assertEquals("3", waitForScreen(SettingsFragment.class).currentSection.theId);
        // The dock opens Notifications as section 3 and marks its entry selected.
        assertTrue(withText(activity.findViewById(R.id.dockHolder), "Notifications").isSelected());
        activity.findViewById(R.id.menuButton).performClick();
        // A section picked from the right menu shows in a HomeFragment with its name as the header
        // title.
        withText(activity.findViewById(R.id.rightMenu), "Our Team").performClick();
        waitFor(() -> screen() instanceof HomeFragment && ((HomeFragment) screen()).currentSection != null);
        assertEquals("Our Team", text(activity.findViewById(R.id.header), R.id.titleTextView));
        // Back walks the stack in order: first to Settings, then to the first home screen.
        activity.onBackPressed();
        waitForScreen(SettingsFragment.class);
        activity.onBackPressed();
        ((View) withText(home().getView(), "Meet Our Team").getParent()).performClick();
        waitFor(() -> ((HomeFragment) screen()).currentSection != null && ((HomeFragment) screen()).currentSection.theId.equals("5"));
    }
}
