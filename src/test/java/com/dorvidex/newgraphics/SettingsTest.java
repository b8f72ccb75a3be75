/*
 * Exercises the notification settings screen against the server, which keeps choices per device.
 * openSettings waits for the home screen's notification button, opens the list and waits until the
 * audiences have loaded. checkbox finds an audience's checkbox through the parent of its label.
 * drawable uses the Robolectric shadow to read which resource a checkbox image came from, so on
 * and off are compared by resource id.
 */
package com.dorvidex.newgraphics;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvidex.models.Section;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import backend.BackendServer;

/** Notification settings, saved per device on the server. */
public class SettingsTest extends AppTest {

    private View openSettings() {
        HomeFragment home = waitForScreen(HomeFragment.class);
        // Waiting for the layout to become visible keeps the click from landing on a hidden
        // button.
        waitFor(() -> home.getView().findViewById(R.id.notificationButtonLayout).getVisibility() == View.VISIBLE);
        home.getView().findViewById(R.id.notificationButton).performClick();
        View list = waitForScreen(SettingsFragment.class).getView().findViewById(R.id.settingsListView);
        // Birthday rewards is an audience label from the server, so its presence means the rows
        // are filled.
        waitFor(() -> withText(list, "Birthday rewards") != null);
        return list;
    }

    private static ImageView checkbox(View list, String audience) {
        // Label and checkbox share one row, so the label's parent holds the checkbox of that
        // audience.
        return ((ViewGroup) withText(list, audience).getParent()).findViewById(R.id.checkboxButton);
    }

    private static int drawable(ImageView checkbox) {
        return shadowOf(checkbox.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedChoicesComeBackFromTheServer() {
        launch();
        View list = openSettings();
        // The starting states come from the server's data: Daily specials starts on and Events
        // off.
        assertEquals(R.drawable.checkbox_on, drawable(checkbox(list, "Daily specials")));
        assertEquals(R.drawable.checkbox_off, drawable(checkbox(list, "Events")));
        checkbox(list, "Events").performClick();
        checkbox(list, "Daily specials").performClick();
        // The image flips at once on click, before anything is saved.
        assertEquals(R.drawable.checkbox_on, drawable(checkbox(list, "Events")));
        withText(list, "Save").performClick();
        assertEquals("Settings have been saved.", answerAlert(BUTTON_POSITIVE));
        waitFor(() -> screen() instanceof HomeFragment);
        // After saving, the app returns to home section 1.
        assertEquals("1", ((HomeFragment) screen()).currentSection.theId);

        // Launching again builds a new activity, so the flipped states can only come from the
        // server's saved choices for this device.
        launch();
        View again = openSettings();
        assertEquals(R.drawable.checkbox_on, drawable(checkbox(again, "Events")));
        assertEquals(R.drawable.checkbox_off, drawable(checkbox(again, "Daily specials")));
    }

    @Test
    public void openedBeforeTheDataTheListFillsWhenItArrives() throws Exception {
        // With the server stopped, the launch gets no business data, so the settings screen opens
        // before any audiences exist.
        server.stop();
        launch();
        // The section is built by hand with template 26, and the wait below requires that this
        // template opens SettingsFragment.
        Section section = new Section(JsonParser.parseString("{\"theId\": \"3\", \"name\": \"Notifications\", \"template_id\": \"26\"}").getAsJsonObject());
        activity.pushToSectionFragment(section);
        View list = waitForScreen(SettingsFragment.class).getView().findViewById(R.id.settingsListView);
        // A new server on the same port, followed by a forced refresh, must fill the list that is
        // already open without reopening it.
        server = new BackendServer(Paths.get("stubs/backend/business.json")).start(8765);
        activity.refreshBusinessWithInterface(null, true);
        waitFor(() -> withText(list, "Events") != null);
    }

    @Test
    public void withoutNetworkSaveAlertsOnceAndWorksAgain() {
        launch();
        View list = openSettings();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        withText(list, "Save").performClick();
        // All dialogs shown are counted for the saving error, so a duplicate alert fails the check
        // for exactly one.
        int alerts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog && shadowOf((android.app.AlertDialog) dialog).getMessage().toString().startsWith("Something went wrong while saving")) {
                alerts++;
            }
        }
        assertEquals(1, alerts);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Save must stay enabled and the screen must not change, so the user can try again.
        assertTrue(withText(list, "Save").isEnabled());
        assertEquals(SettingsFragment.class, screen().getClass());
    }
}
