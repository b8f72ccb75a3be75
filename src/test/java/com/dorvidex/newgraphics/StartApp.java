/*
 * Starts MainFragmentActivity once in Robolectric and prints the visible text of its screen as an
 * indented tree, to show what the app displays with the configured server. A failed wait for
 * section data is caught and reported instead of failing the run, so the screen is printed either
 * way.
 */
package com.dorvidex.newgraphics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as README says: MainFragmentActivity in Robolectric, against the server that
 * server_url names (start stubs/ first), and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        try {
            // The catch relies on waitFor raising AssertionError when the sections never arrive.
            AppTest.waitFor(() -> !MainFragmentActivity.business.sectionArray.isEmpty());
        } catch (AssertionError e) {
            System.out.println("No business data: is the server of stubs/ running?");
        }
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Indentation grows only under groups that have an id, so wrapper layouts without
                // one add no depth.
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : " "));
            }
        }
    }
}
