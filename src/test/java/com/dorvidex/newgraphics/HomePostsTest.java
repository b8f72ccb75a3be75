/*
 * Checks that clicking a home post row opens the screen for that post's kind and shows its
 * content, and that a survey post disappears once taken or warns when clicked after being taken.
 */
package com.dorvidex.newgraphics;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.models.SurveyItem;

import org.junit.Test;

/** A home post row opens its item's screen by the item's kind. */
public class HomePostsTest extends AppTest {

    private View row(String title) {
        HomeFragment home = waitForScreen(HomeFragment.class);
        waitFor(() -> withText(home.getView().findViewById(R.id.homePostsListView), title) != null);
        View row = withText(home.getView().findViewById(R.id.homePostsListView), title);
        // Climbs from the matching text view to the list's direct child, the row itself, so the
        // click lands on the whole row.
        while (row.getParent() != home.getView().findViewById(R.id.homePostsListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private View open(String rowTitle, Class<? extends Fragment> screen) {
        row(rowTitle).performClick();
        return waitForScreen(screen).getView();
    }

    @Test
    public void eachKindOfPostOpensItsOwnScreen() {
        launch();
        // posts and screens are parallel arrays: each title and description pair must line up with
        // the screen class its row opens.
        String[][] posts = {{"New Patio Open", "Our patio is open for the season."}, {"Live Jazz Night", "The Blue Notes play from 8 pm."},
                {"@dorvidex", "Two-for-one wings tonight!"}, {"Dorvidex Grill", "Thanks for 10,000 likes!"}};
        Class<?>[] screens = {NewsItemFragment.class, EventItemFragment.class, TwitterItemFragment.class, FacebookItemFragment.class};
        for (int i = 0; i < posts.length; i++) {
            View item = open(posts[i][0], screens[i].asSubclass(Fragment.class));
            assertEquals(posts[i][0], text(item, R.id.itemTitleTextView));
            assertEquals(posts[i][1], text(item, R.id.itemDescriptionTextView));
            // Back returns to home before the next row is opened.
            activity.onBackPressed();
        }
        ViewGroup gallery = open("The Team", PhotoGalleryFragment.class).findViewById(R.id.itemHolder);
        // The gallery opened from "The Team" puts that photo first, so children 1 and 3 are the
        // title lines after the images at 0 and 2.
        assertEquals("The Team", ((android.widget.TextView) gallery.getChildAt(1)).getText().toString());
        assertEquals("Our Kitchen", ((android.widget.TextView) gallery.getChildAt(3)).getText().toString());
    }

    @Test
    public void takingASurveyRemovesItFromTheHomePosts() {
        launch();
        View intro = open("How Was Your Visit?", SurveyItemIntroFragment.class);
        assertEquals("Tell us in two minutes.", text(intro, R.id.itemDescriptionTextView));
        intro.findViewById(R.id.itemButton).performClick();
        // Clicking Take Survey starts a browser intent with the survey URL.
        assertEquals("https://survey.example.com/visit", shadowOf(activity).getNextStartedActivity().getDataString());
        // row waits for home and its list again, so the absence check runs on the list shown after
        // the survey.
        row("We Are Hiring");
        assertNull(withText(screen().getView(), "How Was Your Visit?"));
    }

    @Test
    public void aStaleSurveyRowSaysItWasTaken() {
        launch();
        View row = row("How Was Your Visit?");
        // The survey is marked taken after its row is already shown, so the row stays and the
        // click must be refused.
        for (SurveyItem survey : MainFragmentActivity.business.surveyItems) {
            survey.setUserHasTakenSurvey(activity);
        }
        row.performClick();
        assertEquals("You have already taken this survey.", answerAlert(BUTTON_POSITIVE));
        // The refusal leaves home as the current screen.
        assertEquals(HomeFragment.class, screen().getClass());
    }
}
