/*
 * Base class for the app's screens. onCreate copies the section and the flag ignorePageUpdates
 * from the fragment's arguments into public fields that other code reads; with no arguments they
 * keep null and false. The setupPage overloads fill in defaults step by step: no dock, empty
 * button texts, business colours on. The last overload passes everything to the activity's header,
 * so the fragment must be attached to a MainFragmentActivity when it is called.
 */
package com.dorvidex.customclass;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorvidex.models.Business;
import com.dorvidex.models.Section;
import com.dorvidex.newgraphics.MainFragmentActivity;

import java.io.Serializable;

/**
 * Base of every screen: reads the "section" and "ignorePageUpdates" arguments and sets up the
 * activity's header, right menu and dock for the screen.
 */
public class CustomFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 1L;
    public Section currentSection;
    public boolean ignorePageUpdates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives null and false, so a screen opened without a section has
            // currentSection null and takes page updates.
            currentSection = (Section) args.getSerializable("section");
            ignorePageUpdates = args.getBoolean("ignorePageUpdates");
        }
    }

    /**
     * The business lives in a static field of the activity, so every screen reads the same object
     * and sees changes to it at once.
     */
    public Business getBusiness() {
        return MainFragmentActivity.business;
    }

    public void setupPage(String title, String sectionId, boolean showBack, boolean showMenu) {
        setupPage(title, sectionId, showBack, showMenu, false);
    }

    public void setupPage(String title, String sectionId, boolean showBack, boolean showMenu, boolean showDock) {
        setupPage(title, sectionId, showBack, showMenu, showDock, "", "");
    }

    public void setupPage(String title, String sectionId, boolean showBack, boolean showMenu, boolean showDock, String leftText, String rightText) {
        setupPage(title, sectionId, showBack, showMenu, showDock, true, leftText, rightText);
    }

    /**
     * businessColors false (global pages) keeps the header out of the business's colours; an
     * empty or null text hides its top button.
     */
    public void setupPage(String title, String sectionId, boolean showBack, boolean showMenu, boolean showDock, boolean businessColors, String leftText, String rightText) {
        ((MainFragmentActivity) getActivity()).setupHeader(title, sectionId, showBack, showMenu, showDock, businessColors, leftText, rightText);
    }
}
