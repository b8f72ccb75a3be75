/*
 * Shows a survey's intro with a Take Survey button. The factory refuses surveys that cannot be
 * taken, and clicking the button marks the survey taken, opens its URL in a browser and pops this
 * screen off the back stack.
 */
package com.dorvidex.newgraphics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.dorvidex.models.SurveyItem;

/**
 * A survey's intro: its title and description, and a button that opens the survey's page to take
 * it. Once the button is used, the survey counts as taken on this device.
 */
public class SurveyItemIntroFragment extends ItemFragment {
    private static final long serialVersionUID = 1L;

    /** Null where the survey cannot be shown: none, no page to take it on, or already taken. */
    public static SurveyItemIntroFragment newInstance(MainFragmentActivity activity, Section section, boolean ignorePageUpdates, SurveyItem survey, boolean hideBackButton) {
        // The null check comes first so surveyURL is never read on a null survey; any of the three
        // cases returns null, which the caller must handle.
        if (survey == null || survey.surveyURL.length() == 0 || survey.userHasTakenSurvey(activity, true)) {
            return null;
        }
        SurveyItemIntroFragment fragment = withArguments(new SurveyItemIntroFragment(), section, ignorePageUpdates, survey);
        fragment.getArguments().putBoolean("hideBackButton", hideBackButton);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SurveyItem survey = (SurveyItem) item();
        View view = showItem(inflater, container, survey.title, "", survey.description, survey.picture);
        if (getArguments().getBoolean("hideBackButton")) {
            // Hides the activity's back button, not a view inside this fragment.
            getActivity().findViewById(R.id.backButton).setVisibility(View.GONE);
        }
        Button takeButton = (Button) view.findViewById(R.id.itemButton);
        takeButton.setVisibility(View.VISIBLE);
        takeButton.setText("Take Survey");
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The survey is marked taken before the browser opens and the screen is popped, so
                // screens shown afterwards already treat it as taken.
                survey.setUserHasTakenSurvey(getActivity());
                UniversalMethods.openBrowser(getActivity(), survey.surveyURL);
                UniversalMethods.popBackStack(getActivity());
            }
        });
        return view;
    }
}
