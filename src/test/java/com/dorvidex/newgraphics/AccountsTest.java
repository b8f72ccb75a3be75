/*
 * Drives the account flows end to end against the backend server: signing up from the Rewards dock
 * item, logging in per section or globally while checking which screen opens and which login IDs
 * are stored, and resetting a forgotten password. Each alert must be answered before a flow can go
 * on, since answerAlert waits for whichever dialog is showing at that point.
 */
package com.dorvidex.newgraphics;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logins with their routing and the profile they open, forgot password, sign up. */
public class AccountsTest extends AppTest {

    private static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Looks a section up in the loaded business by id; a missing id fails the test with that id as
     * the message.
     */
    private static Section section(String id) {
        for (Section section : MainFragmentActivity.business.sectionArray) {
            if (section.theId.equals(id)) {
                return section;
            }
        }
        throw new AssertionError(id);
    }

    /** Opens the login screen for section, global or not, and logs in. */
    private LoginFragment login(String sectionId, boolean global, String email, String password) {
        // A null sectionId gives a null section, as the global login uses.
        LoginFragment login = LoginFragment.newInstance(sectionId == null ? null : section(sectionId), false, email);
        login.isGlobalAccount = global;
        activity.pushToFragment(login);
        View view = waitForScreen(LoginFragment.class).getView();
        fill(view, R.id.loginPasswordEditText, password);
        // The login image acts as the submit control.
        view.findViewById(R.id.loginImageView).performClick();
        return login;
    }

    /**
     * Opening Rewards while logged out shows an alert on the punch cards screen, and answering it
     * positively leads to sign-up.
     */
    private SignUpFragment openSignUpFromPunchCards() {
        launch();
        withText(activity.findViewById(R.id.dockHolder), "Rewards").performClick();
        waitForScreen(PunchCardsFragment.class);
        answerAlert(BUTTON_POSITIVE);
        return waitForScreen(SignUpFragment.class);
    }

    private static void fillSignUp(View view, String email, String password, String confirmation) {
        fill(view, R.id.firstNameEditText, "Lee");
        fill(view, R.id.lastNameEditText, "Park");
        fill(view, R.id.emailEditText, email);
        fill(view, R.id.passwordEditText, password);
        fill(view, R.id.confirmPasswordEditText, confirmation);
        view.findViewById(R.id.signUpButton).performClick();
    }

    @Test
    public void signUpOpensLoginPrefilledAndTheAccountLogsIn() {
        View view = openSignUpFromPunchCards().getView();
        assertEquals("Sign up to start collecting punches.", text(view, R.id.signUpTextView));
        fillSignUp(view, "lee@example.com", "Tulip#44", "Tulip#44");
        // After the confirmation-email alert the app moves to login with the new email filled in;
        // logging in then lands on section 2's punch cards and stores the user id 100.
        assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("A confirmation email"));
        View login = waitForScreen(LoginFragment.class).getView();
        assertEquals("lee@example.com", text(login, R.id.loginEmailEditText));
        fill(login, R.id.loginPasswordEditText, "Tulip#44");
        login.findViewById(R.id.loginImageView).performClick();
        PunchCardsFragment cards = waitForScreen(PunchCardsFragment.class);
        assertEquals("2", cards.currentSection.theId);
        assertEquals("100", UniversalMethods.getStoredStringForKey(activity, "loginID"));
    }

    @Test
    public void signUpRefusesEmptyWeakMismatchedAndExistingAccounts() {
        View view = openSignUpFromPunchCards().getView();
        // All refusals reuse one sign-up view, and each alert is answered before the next attempt
        // refills it.
        fillSignUp(view, "", "Tulip#44", "Tulip#44");
        assertEquals("Every field must be filled in.", answerAlert(BUTTON_POSITIVE));
        fillSignUp(view, "lee@example.com", "tulips44", "tulips44");
        assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("The password must contain"));
        fillSignUp(view, "lee@example.com", "Tulip#44", "Tulip#45");
        assertEquals("The passwords don't match.", answerAlert(BUTTON_POSITIVE));
        // An email the server already knows ends on the login screen, prefilled with that email.
        fillSignUp(view, "sam@dorvidex.example", "Tulip#44", "Tulip#44");
        assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("There is already a user"));
        assertEquals("sam@dorvidex.example", text(waitForScreen(LoginFragment.class).getView(), R.id.loginEmailEditText));
    }

    @Test
    public void signUpWithTheServerDownSaysSomethingWentWrong() {
        View view = openSignUpFromPunchCards().getView();
        // The server stops only after the sign-up screen is open, so just the sign-up request
        // fails, and the button must be enabled again for a retry.
        server.stop();
        fillSignUp(view, "lee@example.com", "Tulip#44", "Tulip#44");
        assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("Something went wrong."));
        assertTrue(view.findViewById(R.id.signUpButton).isEnabled());
    }

    @Test
    public void wrongPasswordIsNotCorrect() {
        launch();
        login("2", false, "sam@dorvidex.example", "Wrong#111");
        assertEquals("The username or password is not correct. Please try again.", answerAlert(BUTTON_POSITIVE));
        // A failed login stores no loginID.
        assertNull(UniversalMethods.getStoredStringForKey(activity, "loginID"));
    }

    @Test
    public void visiblePersonsLoginOpensTheirProfile() {
        launch();
        // A person shown in section 1 gets their own profile, with the job title in the date slot.
        login("1", false, "maria@dorvidex.example", "Chef#2026");
        View profile = waitForScreen(PeopleProfile.class).getView();
        assertEquals("Maria Lopez", text(profile, R.id.itemTitleTextView));
        assertEquals("Head Chef", text(profile, R.id.itemDateTextView));
    }

    @Test
    public void invisiblePersonsLoginOutsideRewardsOpensThePunchCardSectionOfTheDock() {
        launch();
        // A person not shown is routed to section 2's punch cards instead; loginVisible is read
        // with default true, so the key must have been stored as false.
        login("1", false, "sam@dorvidex.example", "Punch#2026");
        assertEquals("2", waitForScreen(PunchCardsFragment.class).currentSection.theId);
        assertFalse(activity.getSharedPreferences("dorvidex", 0).getBoolean("loginVisible", true));
        assertNotNull(withText(activity.findViewById(R.id.rightMenu), "Logged in"));
    }

    @Test
    public void globalLoginOpensTheGroupsConferences() {
        launch();
        // A global login passes no section and stores loginGlobalID rather than loginID.
        login(null, true, "alex@group.example", "Group#2026");
        View conferences = waitForScreen(ConferencesFragment.class).getView();
        // The conference list fills in later, so the test waits for the Denver entry before
        // checking that the Chicago one is absent.
        waitFor(() -> withText(conferences, "Spring Summit 2027\nDenver") != null);
        assertEquals(null, withText(conferences, "Retail Expo 2027\nChicago"));
        assertEquals("g1", UniversalMethods.getStoredStringForKey(activity, "loginGlobalID"));
        assertNull(UniversalMethods.getStoredStringForKey(activity, "loginID"));
    }

    @Test
    public void forgotPasswordGivesANewPasswordThatLogsIn() {
        launch();
        // Starts with an invalid email so the first forgot-password click only shows the
        // validation alert.
        LoginFragment login = LoginFragment.newInstance(section("2"), false, "not-an-email");
        activity.pushToFragment(login);
        View view = waitForScreen(LoginFragment.class).getView();
        view.findViewById(R.id.forgotPasswordTextView).performClick();
        assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("Please enter a valid email"));
        fill(view, R.id.loginEmailEditText, "sam@dorvidex.example");
        view.findViewById(R.id.forgotPasswordTextView).performClick();
        // The reset mail's text is read from standard output, so output is captured around the two
        // alerts and restored in finally even if an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("Are you sure"));
            assertTrue(answerAlert(BUTTON_POSITIVE).startsWith("A password reset email"));
        } finally {
            System.setOut(out);
        }
        // The new password is the first run of non-space characters after "new password is: ".
        Matcher password = Pattern.compile("new password is: (\\S+)").matcher(mail.toString());
        assertTrue(password.find());
        fill(view, R.id.loginPasswordEditText, password.group(1));
        view.findViewById(R.id.loginImageView).performClick();
        // Login finishes in later main-thread work, so the test waits until loginID holds the
        // account's id 2.
        waitFor(() -> "2".equals(UniversalMethods.getStoredStringForKey(activity, "loginID")));
    }
}
