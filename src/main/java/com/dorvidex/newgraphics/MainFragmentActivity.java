/*
 * Hosts every screen of the app and owns the business data they read: the static business is
 * swapped whole after each successful server refresh, then the dock and right menu are rebuilt
 * from its sections. Screens are pushed onto one back stack, section buttons route by template id,
 * and each screen sets the shared header through setupHeader. Refresh results reach other code as
 * local broadcasts and, on success, through a RefreshInterface callback.
 */
package com.dorvidex.newgraphics;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.Section;
import com.google.gson.JsonParser;

import timber.log.Timber;

/**
 * The app's one activity: a header, the screens (fragments) with their back stack, a dock and a
 * right menu of the business's sections, all filled from the business data of the server.
 */
public class MainFragmentActivity extends FragmentActivity {

    /** Told when a refresh of the business data has finished. */
    public interface RefreshInterface {
        void businessFinishedRefreshing();
    }

    /** The business data as the server last sent it; empty until then. */
    public static Business business = new Business();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The check plants the debug tree only once per process, since onCreate runs again each
        // time the activity is recreated.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View menu = findViewById(R.id.rightMenuScrollView);
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // On a recreate the fragment manager restores the saved stack, so only a fresh start
        // pushes the home screen; at that point business may still be the empty one, giving a home
        // screen with a null section.
        if (savedInstanceState == null) {
            pushToHomeFragment();
        }
        // Every start asks the server for fresh data and shows the refreshing view while it loads.
        refreshBusinessWithInterface(null, true);
    }

    /** Shows fragment over the current screen; back returns to the screen before. */
    public void pushToFragment(Fragment fragment) {
        findViewById(R.id.rightMenuScrollView).setVisibility(View.GONE);
        // Because even the first screen is added to the back stack, a count of 1 in onBackPressed
        // means only it remains. commitAllowingStateLoss lets a push run after the state was
        // saved, as from a network reply, at the cost of losing it if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /** Opens the screen of section's template; a template with no screen of its own opens the home screen for it. */
    public void pushToSectionFragment(Section section) {
        // Template "22" opens the punch cards and "26" the settings; every other value falls
        // through to HomeFragment with that section.
        if (section.template_id.equals("22")) {
            pushToFragment(PunchCardsFragment.newInstance(section, false));
        } else if (section.template_id.equals("26")) {
            pushToFragment(SettingsFragment.newInstance(section, false));
        } else {
            pushToFragment(HomeFragment.newInstance(section, false));
        }
    }

    /** Opens the home screen of the first template 3 section, or with no section. */
    public void pushToHomeFragment() {
        Section homeSection = null;
        // Takes the first section with template "3" in server order; with none, the home screen
        // gets null.
        for (Section section : business.sectionArray) {
            if (section.template_id.equals("3")) {
                homeSection = section;
                break;
            }
        }
        pushToFragment(HomeFragment.newInstance(homeSection, false));
    }

    @Override
    public void onBackPressed() {
        // Home then an offer's detail gives a count of 2, so back pops to home; back again
        // finishes the activity rather than leave an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Loads the business data from the server, then sends "BusinessDataRefreshSuccess" and tells
     * refreshInterface, or sends "BusinessDataRefreshFailure".
     */
    public void refreshBusinessWithInterface(final RefreshInterface refreshInterface, boolean showRefreshing) {
        ContentValues postData = new ContentValues();
        postData.put("_command", "getBusinessData");
        postData.put("device_id", UniversalMethods.getDeviceId(this));
        String loginID = UniversalMethods.getStoredStringForKey(this, "loginID");
        // A missing login is sent as empty text rather than left out.
        postData.put("people_id", loginID == null ? "" : loginID);
        boolean sent = UniversalMethods.sendRequest(this, DatabaseConnector.businessData, postData, new DatabaseConnector.NetworkOperator() {
            @Override
            public void databaseResponse(String type, String response) {
                // The refreshing view is hidden for every reply, good or bad.
                hideRefreshingView();
                String action = "BusinessDataRefreshSuccess";
                try {
                    // business is replaced only after the new one is fully parsed, so a reply that
                    // fails keeps the old data and the old dock and menu.
                    business = new Business(JsonParser.parseString(response).getAsJsonObject());
                    setUpDockScrollView();
                    updateRightMenu();
                } catch (Exception e) {
                    Timber.d(e, "business data not loaded");
                    action = "BusinessDataRefreshFailure";
                }
                // The broadcast goes out on both outcomes, while refreshInterface is told only on
                // success and only when one was given.
                LocalBroadcastManager.getInstance(MainFragmentActivity.this).sendBroadcast(new Intent(action));
                if (refreshInterface != null && action.equals("BusinessDataRefreshSuccess")) {
                    refreshInterface.businessFinishedRefreshing();
                }
            }
        });
        // When nothing could be sent the failure is broadcast at once, no refreshing view appears
        // and refreshInterface is never told.
        if (!sent) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BusinessDataRefreshFailure"));
        } else if (showRefreshing) {
            showRefreshingView();
        }
    }

    public void showRefreshingView() {
        findViewById(R.id.refreshingView).setVisibility(View.VISIBLE);
    }

    public void hideRefreshingView() {
        findViewById(R.id.refreshingView).setVisibility(View.GONE);
    }

    /** Sets the header for the screen now shown; see CustomFragment.setupPage. */
    public void setupHeader(String title, String sectionId, boolean showBack, boolean showMenu, boolean showDock, boolean businessColors, String leftText, String rightText) {
        ((TextView) findViewById(R.id.titleTextView)).setText(title);
        findViewById(R.id.backButton).setVisibility(showBack ? View.VISIBLE : View.GONE);
        findViewById(R.id.menuButton).setVisibility(showMenu ? View.VISIBLE : View.GONE);
        findViewById(R.id.dockScrollView).setVisibility(showDock ? View.VISIBLE : View.GONE);
        findViewById(R.id.header).setBackgroundColor(businessColors ? business.primaryColor : Color.DKGRAY);
        setTopButton(R.id.topLeftButton, leftText);
        setTopButton(R.id.topRightButton, rightText);
        ViewGroup dock = findViewById(R.id.dockHolder);
        for (int i = 0; i < dock.getChildCount(); i++) {
            // Dock buttons carry their section's theId as tag, so the one matching sectionId is
            // marked selected; a null sectionId matches none.
            dock.getChildAt(i).setSelected(dock.getChildAt(i).getTag().equals(sectionId));
        }
    }

    private void setTopButton(int id, String text) {
        TextView button = findViewById(id);
        button.setText(text);
        // Clearing the listener keeps a previous screen's handler off the button; null or empty
        // text hides it.
        button.setOnClickListener(null);
        button.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** The right menu: the login state and the sections shown on the side. */
    public void updateRightMenu() {
        LinearLayout menu = findViewById(R.id.rightMenu);
        // Views are cleared first so each refresh rebuilds the menu instead of adding to it.
        menu.removeAllViews();
        String loginID = UniversalMethods.getStoredStringForKey(this, "loginID");
        if (loginID != null && loginID.length() > 0) {
            // The "Logged in" row has no section, so it gets no tag and no click handler.
            addSectionButton(menu, null, "Logged in");
        }
        for (Section section : business.sectionArray) {
            if (section.showsOnSide.equalsIgnoreCase("yes")) {
                addSectionButton(menu, section, section.name);
            }
        }
    }

    /** The dock: the sections shown on the dock, in the business's colour. */
    public void setUpDockScrollView() {
        LinearLayout dock = findViewById(R.id.dockHolder);
        // Cleared for the same reason; dock buttons follow server order, each tagged for
        // setupHeader's selection.
        dock.removeAllViews();
        for (Section section : business.sectionArray) {
            if (section.showsOnDock.equalsIgnoreCase("yes")) {
                addSectionButton(dock, section, section.name).setBackgroundColor(business.primaryColor);
            }
        }
    }

    private TextView addSectionButton(LinearLayout holder, final Section section, String text) {
        // Inflated against holder for its layout parameters but attached only by addView below; it
        // is returned so the dock can colour it.
        TextView button = (TextView) getLayoutInflater().inflate(R.layout.section_button, holder, false);
        button.setText(text);
        if (section != null) {
            button.setTag(section.theId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushToSectionFragment(section);
                }
            });
        }
        holder.addView(button);
        return button;
    }
}
