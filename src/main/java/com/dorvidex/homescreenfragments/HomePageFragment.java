/*
 * Base of the pages in a home screen pager. Subclasses supply the title, subtitle and picture
 * name, which onCreateView puts into the home_page_item layout. The title takes the business's
 * primary colour, and the picture is loaded by name. A tap calls open with the activity and the
 * parent fragment's section, so a page must sit inside a CustomFragment in a MainFragmentActivity,
 * since both are cast on every tap.
 */
package com.dorvidex.homescreenfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.models.Business;
import com.dorvidex.models.Section;
import com.dorvidex.newgraphics.MainFragmentActivity;
import com.dorvidex.newgraphics.R;

/**
 * A page of a home screen pager: an item's picture, title and a line under it. A tap opens the
 * item's screen, where it has one, in the home screen's section.
 */
public abstract class HomePageFragment extends Fragment {
    /**
     * Set through the constructor; here only its primary colour is used.
     */
    protected final Business business;

    protected HomePageFragment(Business business) {
        this.business = business;
    }

    protected abstract String title();

    protected abstract String subtitle();

    protected abstract String picture();

    /** Opens the item's screen; a page with no screen of its own does nothing. */
    protected void open(MainFragmentActivity activity, Section section) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_item, container, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.pageTitleTextView);
        titleTextView.setText(title());
        titleTextView.setTextColor(business.primaryColor);
        ((TextView) view.findViewById(R.id.pageSubTextView)).setText(subtitle());
        ((ReusedImageView) view.findViewById(R.id.pageImageView)).setImageWithName(picture());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section is read from the parent home screen at tap time, so pages keep none
                // of their own.
                open((MainFragmentActivity) getActivity(), ((CustomFragment) getParentFragment()).currentSection);
            }
        });
        return view;
    }
}
