/*
 * Shows the conferences of the business group: the screen is first drawn through ItemFragment with
 * only its title, a request is sent at once, and each conference in the reply is appended as a
 * line under it. A reply that cannot be read adds one message line instead.
 */
package com.dorvidex.newgraphics;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import timber.log.Timber;

/**
 * The global account's screen: the conferences of the business group, as the server lists them.
 */
public class ConferencesFragment extends ItemFragment implements DatabaseConnector.NetworkOperator {
    private static final long serialVersionUID = 1L;

    public static ConferencesFragment newInstance(Section section, boolean ignorePageUpdates) {
        return withArguments(new ConferencesFragment(), section, ignorePageUpdates, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty date, description and picture make showItem hide those views, leaving the title
        // above an empty list.
        View view = showItem(inflater, container, "Conferences", "", "", "");
        setupPage("Conferences", null, true, true, false, false, null, null);
        ContentValues postData = new ContentValues();
        postData.put("_command", "getConferences");
        postData.put("businessGroup_id", DatabaseConnector.BusinessGroupId);
        UniversalMethods.sendRequest(getActivity(), DatabaseConnector.conferences, postData, this);
        return view;
    }

    @Override
    public void databaseResponse(String type, String response) {
        // The reply can arrive after the view is gone, and addLine needs the view to find its
        // list.
        if (getView() == null) {
            return;
        }
        try {
            for (JsonElement element : JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("conferences")) {
                JsonObject conference = element.getAsJsonObject();
                // Each conference gives a two-line entry, its name above its location.
                addLine(getView(), UniversalMethods.getJsonElementString(conference, "name") + "\n"
                        + UniversalMethods.getJsonElementString(conference, "location"));
            }
        } catch (Exception e) {
            // Text that is not JSON, a missing conferences array or a non-object element all land
            // here; lines added before the failure stay.
            Timber.d(e, "conferences not loaded");
            addLine(getView(), "The conferences could not be loaded.");
        }
    }
}
