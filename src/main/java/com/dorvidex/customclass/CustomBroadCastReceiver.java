/*
 * Refreshes a fragment's screen when a local broadcast arrives. A fragment registers one receiver
 * for an action through createAttachBroadcastReceiver and keeps it in a field. When it stops
 * listening, it passes that field to detachBroadcastReceiver and stores the null it gets back. On
 * each broadcast the fragment's class decides the refresh: a home screen reloads its page, while
 * settings and punch card screens tell their adapters the data changed.
 */
package com.dorvidex.customclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dorvidex.newgraphics.HomeFragment;
import com.dorvidex.newgraphics.PunchCardsFragment;
import com.dorvidex.newgraphics.R;
import com.dorvidex.newgraphics.SettingsFragment;

import timber.log.Timber;

/**
 * A local broadcast receiver that rebuilds its fragment's screen from the current business data
 * when its action arrives.
 */
public class CustomBroadCastReceiver extends BroadcastReceiver {
    /**
     * The fragment whose screen is refreshed; its runtime class picks the branch taken in
     * onReceive.
     */
    private final CustomFragment fragment;
    /**
     * Used only to tag the log line written for each broadcast.
     */
    private final String name;

    private CustomBroadCastReceiver(CustomFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    /** Registers a receiver for action once: an existing receiver is returned as it is. */
    public static CustomBroadCastReceiver createAttachBroadcastReceiver(CustomBroadCastReceiver existing, Context context, CustomFragment fragment, String name, String action) {
        // Handing back the receiver already held avoids a second registration, which would refresh
        // the screen twice for every broadcast.
        if (existing != null) {
            return existing;
        }
        CustomBroadCastReceiver receiver = new CustomBroadCastReceiver(fragment, name);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        return receiver;
    }

    /** Unregisters receiver, if any, and returns null for the caller's field. */
    public static CustomBroadCastReceiver detachBroadcastReceiver(Context context, CustomBroadCastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("%s received %s", name, intent.getAction());
        // With no view the screen isn't showing, and each refresh below works on views that would
        // not exist.
        if (fragment.getView() == null) {
            return;
        }
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).loadPage(fragment.getView());
        } else if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).adapter.notifyDataSetChanged();
        } else if (fragment instanceof PunchCardsFragment) {
            ((PunchCardsFragment) fragment).listViewAdapter.notifyDataSetChanged();
            // The progress bar belongs to the activity, not the fragment, so it is looked up there
            // and hidden once the list has been told of the new cards.
            fragment.getActivity().findViewById(R.id.topProgressBar).setVisibility(View.GONE);
        }
    }
}
