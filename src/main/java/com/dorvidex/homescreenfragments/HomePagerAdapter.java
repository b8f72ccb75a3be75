/*
 * restoreState is overridden so FragmentStatePagerAdapter's own restore never runs. The adapter
 * starts with no pages, and getItem makes each page anew. Pages the FragmentManager brought back
 * from saved state are removed in one transaction, so they are not left attached beside the new
 * ones.
 */
package com.dorvidex.homescreenfragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

/**
 * The adapter of a home screen pager. Its pages are made anew from the business data whenever
 * that changes, so the pages that a re-created home screen gets back from its saved state are
 * taken out instead of shown again: they were made for the lists as they were before the screen
 * was hidden.
 */
public abstract class HomePagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // No saved state means the pager is new and no pages were brought back.
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String key : bundle.keySet()) {
            // FragmentStatePagerAdapter keeps each page under "f" and its position.
            Fragment page = key.startsWith("f") ? fragmentManager.getFragment(bundle, key) : null;
            // Keys that aren't page keys give null and are skipped; only restored pages are
            // removed.
            if (page != null) {
                transaction.remove(page);
            }
        }
        // Committed at once, before the pager asks getItem for new pages, and without the
        // saved-state check that a normal commit makes.
        transaction.commitNowAllowingStateLoss();
    }
}
