/*
 * Shows the business's punch cards as a list. Each row has a title, a progress bar and percentage
 * built from valid punched punches, a redemption count and an expiry text, and tapping it opens a
 * detail screen. When no login ID is stored, onCreateView first raises a non-cancelable dialog
 * that routes to sign-up, login or a default section. With a login ID, the top-left button asks to
 * delete the rewards account; the request carries this fragment as network operator, and
 * databaseResponse clears the stored login keys and navigates away when that command returns.
 * onResume requests a punch card update, and a broadcast receiver is attached in onCreateView and
 * detached in onDetach.
 */
package com.dorvidex.newgraphics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.PunchCard;
import com.dorvidex.models.PunchCardPunch;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCustomization;

import java.io.Serializable;

import timber.log.Timber;

public class PunchCardsFragment extends CustomFragment implements DatabaseConnector.NetworkOperator  {

    private static final long serialVersionUID = -7793649457112978369L;
    /**
     * Created in onCreateView; it holds no list of its own, since rows read
     * getBusiness().punchCards each time they are bound.
     */
    public ListViewAdapter listViewAdapter;
    /**
     * Null until onCreateView attaches it; the field is then replaced by whatever the detach
     * helper returns in onDetach.
     */
    CustomBroadCastReceiver messageReceiver = null;

    /**
     * Packs the section and the ignorePageUpdates flag into the arguments bundle under the keys
     * "section" and "ignorePageUpdates"; currentSection is not set here.
     */
    public static PunchCardsFragment newInstance(Section section, boolean ignorePageUpdates) {
        PunchCardsFragment f = new PunchCardsFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        f.setArguments(args);

        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Attached on every onCreateView call with the current receiver passed in, tagged
        // "PunchCardsFragment" with the action name "ReloadPunchCards"; onDetach undoes it.
        messageReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(messageReceiver,getActivity(),this,"PunchCardsFragment","ReloadPunchCards");

        View rootView = inflater.inflate(R.layout.punchcards_fragment, container, false);


        // rewards sign-in
        if (UniversalMethods.getStoredStringForKey(getActivity(),"loginID") == null || UniversalMethods.getStoredStringForKey(getActivity(),"loginID").length() == 0)
        {
            // Shown when the stored loginID is null or empty. setCancelable(false) forces a choice
            // among the three buttons: Sign Up and Login push those fragments for the current
            // section, and Cancel leaves the screen. The list below is still built behind the
            // dialog.
            new AlertDialog.Builder(getActivity())
                    .setMessage("You must login or sign up in order to use punch cards.")
                    .setCancelable(false)
                    .setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((MainFragmentActivity)getActivity()).pushToFragment(SignUpFragment.newInstance(currentSection, false));
                        }
                    })
                    .setNeutralButton("Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((MainFragmentActivity)getActivity()).pushToFragment(LoginFragment.newInstance(currentSection, false, null));
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Looks for the section whose id matches defaultSectionId as text,
                            // e.g. defaultSectionId 12 matches theId "12" case-insensitively; the
                            // loop stops at that match, so only sections before it can become
                            // homeSection.
                            Section idSection = null;
                            Section homeSection = null;
                            for (Section section : getBusiness().sectionArray) {
                                if (section.theId.equalsIgnoreCase(getBusiness().defaultSectionId + "")) {
                                    idSection = section;
                                    break;
                                }
                                if (section.template_id.equalsIgnoreCase("3")) {
                                    homeSection = section;
                                }
                            }
                            // fall back to the last home section seen when no default section exists
                            if (idSection == null)
                                idSection = homeSection;
                            // With neither a default section nor a template "3" section, the
                            // activity's home fragment is shown.
                            if (idSection != null)
                                ((MainFragmentActivity)getActivity()).pushToSectionFragment(idSection);
                            else
                                ((MainFragmentActivity)getActivity()).pushToHomeFragment();
                        }
                    })
                    .create()
                    .show();
        }

        // Stays empty unless a login ID exists, and is passed to setupPage alongside the title and
        // section id.
        String deleteString = "";
        if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0)
            deleteString = "Delete Account";

        setupPage(currentSection.name, currentSection.theId, false, true, true,deleteString, "");

        // Same login test as above, so the delete handler exists only when "Delete Account" was
        // passed to setupPage. The button is looked up in the activity, not in rootView.
        if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0) {
            getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Confirmation is required before the delete request; Cancel just closes the
                    // dialog.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Are you sure you want to delete your account? This will remove all progress you have made on rewards and can't be undone.")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Passes this fragment as the operator, so the result arrives
                                    // in databaseResponse with the deleteRewardsAccount command.
                                    UniversalMethods.deleteRewardsAccount((MainFragmentActivity) getActivity(), PunchCardsFragment.this, UniversalMethods.getStoredStringForKey(getActivity(), "loginID"));

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .create()
                            .show();

                }
            });
        }

        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        // The header appears only when a "PunchCardTextImage" customization exists and at least
        // one of custom1 (text) or custom2 (image name) is non-empty.
        SectionCustomization sectionCustomization = currentSection.getSectionCustomization(getActivity(), "PunchCardTextImage");
        if (sectionCustomization != null && (sectionCustomization.custom1.length() > 0 || sectionCustomization.custom2.length() > 0))
        {
            View header = inflater.inflate(R.layout.punchcards_header, listView, false);
            ReusedImageView imageView = (ReusedImageView) header.findViewById(R.id.punchCardImageView);
            TextView textView = (TextView) header.findViewById(R.id.punchCardTextView);

            // Both start hidden so each is shown only when its own field has content; e.g. custom1
            // "Earn rewards" with an empty custom2 shows the text only.
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

            if (sectionCustomization.custom1.length() > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(sectionCustomization.custom1);
            }

            if (sectionCustomization.custom2.length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageWithName(sectionCustomization.custom2);
            }

            // Added before setAdapter below, which older ListView versions require for header
            // views.
            listView.addHeaderView(header);
        }


        listViewAdapter = new ListViewAdapter();
        listView.setAdapter(listViewAdapter);

        return rootView;

    }

    /**
     * Serves rows straight from getBusiness().punchCards, so whatever that list holds when a row
     * is bound is what the row shows.
     */
    public class ListViewAdapter extends BaseAdapter implements Serializable {
        private static final long serialVersionUID = 5980598776941904857L;

        /**
         * The header view is not counted here; ListView adds it on its own.
         */
        public int getCount() {

            return getBusiness().punchCards.size();
        }

        public Object getItem(int position) {
            // No item objects are exposed; getView reads the card by position itself.
            return null;
        }

        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View view = convertView;
            // Fonts are set only when a row is first inflated; a recycled convertView keeps the
            // fonts it already has.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.punchcard_item, parent, false);


                TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                TextView progressTextView = (TextView) view.findViewById(R.id.progressTextView);

                UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);
                UniversalMethods.setCustomFontAvenir(getActivity(), progressTextView);


            }

            // Looked up on every call, recycled or not, since no view holder is kept.
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            TextView progressTextView = (TextView) view.findViewById(R.id.progressTextView);
            TextView expirationTextView = (TextView) view.findViewById(R.id.expirationTextView);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            final PunchCard punchCard = getBusiness().punchCards.get(position);

            titleTextView.setText(punchCard.title);

            // Counts only punches that are both valid for this context and punched; an unpunched
            // or invalid punch adds nothing.
            int numPunches = 0;
            for (PunchCardPunch punchCardPunch : punchCard.punchCardPunches) {
                if (punchCardPunch.isValidPunch(getActivity()) && punchCardPunch.punched)
                    ++ numPunches;
            }

            // Fraction of the required punches, e.g. 3 of 10 gives 0.3; it can exceed 1 when more
            // punches count than are required.
            float progress = (float)numPunches / (float)punchCard.requiredPunches;
            // A complete card (progress at least 1) gets one colour for both filter parts; an
            // incomplete card gets a different boost and rim pair.
            if (progress >= 1.f) {
                int boostColor = Color.argb(255, 6, 194, 3);
                int rimColor = Color.argb(255, 6, 194, 3);

                LightingColorFilter filter = new LightingColorFilter(boostColor, rimColor);
                progressBar.getProgressDrawable().setColorFilter(filter);
            } else {
                int boostColor = Color.argb(255, 255, 180, 0);
                int rimColor = Color.argb(255, 84, 36, 0);

                LightingColorFilter filter = new LightingColorFilter(boostColor, rimColor);
                progressBar.getProgressDrawable().setColorFilter(filter);
            }
            // A max of 1000 gives tenth-of-a-percent steps: progress 0.3 becomes 300.
            progressBar.setMax(1000);
            progressBar.setProgress((int) (1000.0f * progress));

            // Formats to two decimals, then drops the last digit when it is 0: "30.00%" becomes
            // "30.0%", while "33.33%" stays as is.
            String progressString = String.format("%.2f",progress * 100.f) + "%";
            if (progressString.charAt(progressString.length() - 2) == '0')
                progressString = progressString.substring(0,progressString.length() - 2) + "%";

            // A negative redemption count adds no text; 0 reads "Redeemed 0 times" and 1 uses the
            // singular.
            if (punchCard.punchCardRedemptions >= 0) {
                if (punchCard.punchCardRedemptions == 1)
                    progressString = progressString + " - " + "Redeemed 1 time";
                else
                    progressString = progressString + " - " + "Redeemed " + punchCard.punchCardRedemptions + " times";
            }
            progressTextView.setText(progressString);

            String expirationString = UniversalMethods.getExpirationDateStringFromSecondsString(punchCard.expirationDate);
            // An empty expiry string hides the label but keeps its space (INVISIBLE); "Expired"
            // leaves it visible with blank text; any other string shows "Expires: " followed by
            // it.
            if (expirationString.length() == 0)
                expirationTextView.setVisibility(View.INVISIBLE);
            else
                expirationTextView.setVisibility(View.VISIBLE);
            if (expirationString.equalsIgnoreCase("Expired") || expirationString.length() == 0)
                expirationTextView.setText("");
            else
                expirationTextView.setText("Expires: " + expirationString);

            // The final punchCard captured here belongs to this binding, so a recycled row gets a
            // new listener that opens the card it now shows.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UniversalMethods.pushToFragment(getActivity(),PunchCardDetailsFragment.newInstance(currentSection,false,punchCard));

                }
            });

            return view;

        }

    }

    /**
     * Runs each time the fragment resumes; updatePunchCards gets no operator, and the activity's
     * top progress bar is shown only when it returns true.
     */
    public void onResume() {
        super.onResume();

        Timber.d("WE ARE NOW RESUMING THE VIEW");
        if (UniversalMethods.updatePunchCards(getActivity(), null)) {
            getActivity().findViewById(R.id.topProgressBar).setVisibility(View.VISIBLE);
        }

    }

    public void databaseResponse(String command, String result)
    {
        // Only the deleteRewardsAccount response is handled; other commands are ignored.
        if(command.equalsIgnoreCase(DatabaseConnector.deleteRewardsAccount))
        {
            // With loginID removed, the next onCreateView shows the sign-in dialog again.
            UniversalMethods.removeString(getActivity(), "loginVisible");
            UniversalMethods.removeString(getActivity(), "loginID");

            UniversalMethods.showAlert(getActivity(), "Your account has been deleted.");

            Section idSection = null;
            Section homeSection = null;
            // Same default-section search and home-section fallback as the login dialog's Cancel
            // button.
            for (Section section : getBusiness().sectionArray) {
                if (section.theId.equalsIgnoreCase(getBusiness().defaultSectionId + "")) {
                    idSection = section;
                    break;
                }
                if (section.template_id.equalsIgnoreCase("3")) {
                    homeSection = section;
                }
            }
            // fall back to the last home section seen when no default section exists
            if (idSection == null)
                idSection = homeSection;
            if (idSection != null)
                ((MainFragmentActivity) getActivity()).pushToSectionFragment(idSection);

            else
                ((MainFragmentActivity) getActivity()).pushToHomeFragment();

        }
    }

    @Override
    public void onDetach(){
        // Pairs with the attach in onCreateView; the field takes whatever the detach helper
        // returns.
        messageReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getActivity(),messageReceiver);
        super.onDetach();
    }

}
