/*
 * Shows a punch card's title, an expiry line and the number of punches needed, then one line per
 * punch in list order giving that punch's state.
 */
package com.dorvidex.newgraphics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.PunchCard;
import com.dorvidex.models.PunchCardPunch;
import com.dorvidex.models.Section;

/**
 * A punch card's details: its title, expiry and each punch, punched or not.
 */
public class PunchCardDetailsFragment extends ItemFragment {
    private static final long serialVersionUID = 1L;

    public static PunchCardDetailsFragment newInstance(Section section, boolean ignorePageUpdates, PunchCard punchCard) {
        return withArguments(new PunchCardDetailsFragment(), section, ignorePageUpdates, punchCard);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PunchCard punchCard = (PunchCard) item();
        String expiration = UniversalMethods.getExpirationDateStringFromSecondsString(punchCard.expirationDate);
        // An empty string from getExpirationDateStringFromSecondsString yields "Never expires";
        // any other string is shown after "Expires: ".
        View view = showItem(inflater, container, punchCard.title, expiration.length() == 0 ? "Never expires" : "Expires: " + expiration,
                punchCard.requiredPunches + " punches earn the reward.", "");
        int number = 1;
        for (PunchCardPunch punch : punchCard.punchCardPunches) {
            // Three states: not punched; punched and still valid per isValidPunch; or punched but
            // no longer valid, as in "Punch 2: punch expired" for the second punch.
            String state = !punch.punched ? "not punched" : punch.isValidPunch(getActivity()) ? "punched" : "punch expired";
            addLine(view, "Punch " + number++ + ": " + state);
        }
        return view;
    }
}
