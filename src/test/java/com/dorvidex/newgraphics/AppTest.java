/*
 * Base for the app tests under Robolectric: each test gets a freshly started backend server and an
 * empty static business, launches MainFragmentActivity when it needs it, and steps the main looper
 * through waitFor until the screen, alert or text it expects appears. The helpers read the current
 * fragment, answer alert dialogs and search view trees by text.
 */
package com.dorvidex.newgraphics;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.models.Business;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app from MainFragmentActivity against a fresh stub server (stubs/) per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected MainFragmentActivity activity;

    @Before
    public void startServer() throws Exception {
        // Loads the server's data file and listens on port 8765.
        server = new BackendServer(Paths.get("stubs/backend/business.json")).start(8765);
        // business is static, so it is replaced before each test to keep one test's data out of
        // the next.
        MainFragmentActivity.business = new Business();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app and waits for its first refresh. */
    protected MainFragmentActivity launch() {
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The first refresh is over once refreshingView is gone.
        waitFor(() -> activity.findViewById(R.id.refreshingView).getVisibility() == View.GONE);
        return activity;
    }

    /** Runs the main thread until condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running queued main-thread tasks first lets the condition see their effects; the 10
            // ms sleep gives other threads, such as the server's, time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition already true
            // never times out.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Waits until the screen shown is of type. */
    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        // The view must exist too, since callers read from it right away.
        waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    /** Waits for an alert and answers it: DialogInterface.BUTTON_POSITIVE, NEGATIVE or NEUTRAL; returns its message. */
    protected static String answerAlert(int button) {
        // Only a showing dialog counts: a dialog already answered has been dismissed, so the wait
        // passes over it until the next one appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, which closes the dialog.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        // Idling runs the click's follow-up work, such as the next alert or screen.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view under root whose text is text, or null. */
    protected static View withText(View root, String text) {
        // Searches depth first with children in order; the first exact full-text match wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
