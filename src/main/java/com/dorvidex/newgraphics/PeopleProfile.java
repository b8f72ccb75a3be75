/*
 * Shows a person as an item screen: the full name as title, the job title where other items show a
 * date, then description and picture, with the email added as one more line below.
 */
package com.dorvidex.newgraphics;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.models.Business;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;

/**
 * A person's profile: picture, name, title, email and description.
 */
public class PeopleProfile extends ItemFragment {
    private static final long serialVersionUID = 1L;

    public static PeopleProfile pushToPeopleProfile(Activity activity, Business business, Section section, People person) {
        return withArguments(new PeopleProfile(), section, false, person);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        People person = (People) item();
        // The name is first and last name joined by one space, so first name "A" and last name "B"
        // give "A B".
        View view = showItem(inflater, container, person.firstName + " " + person.lastName, person.title, person.description, person.picture);
        addLine(view, person.email);
        return view;
    }
}
