/*
 * Lists the business's notification audiences as checkbox rows under a header, followed by a save
 * row, and sends each audience's checked state when saved. Checkbox taps flip the checked flag on
 * the shared NotificationAudience objects, so the save loop and later bindings see the same state.
 * The save handler makes one sendNotificationAudience call per audience and counts the calls that
 * return true. Only when every call does is one success alert shown and the default section
 * opened; the first false return re-enables the button and shows one error alert. A
 * "BusinessDataRefreshSuccess" receiver is attached only while no audiences are loaded, and
 * databaseResponse handles a zip-code save result.
 */
package com.dorvidex.newgraphics;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.NotificationAudience;
import com.dorvidex.models.Section;

public class SettingsFragment extends CustomFragment implements DatabaseConnector.NetworkOperator  {

    public ListViewAdapter adapter;
    /**
     * Assigned in getView when the zip text row is bound; databaseResponse reads its text.
     */
    EditText zipEditText;
    /**
     * Assigned when the save row is bound; both the save handler and databaseResponse enable or
     * disable it.
     */
    Button saveButton;

    /**
     * Stays null unless onCreateView finds no notification audiences.
     */
    CustomBroadCastReceiver reloadReceiver = null;

    /**
     * Stores the section and the ignorePageUpdates flag in the arguments bundle under "section"
     * and "ignorePageUpdates".
     */
    public static SettingsFragment newInstance(Section section, boolean ignorePageUpdates) {
        SettingsFragment f = new SettingsFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        f.setArguments(args);

        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        ListView listView = (ListView)rootView.findViewById(R.id.settingsListView);
        adapter = new ListViewAdapter();
        listView.setAdapter(adapter);

        // Inflated with a null parent, so no parent layout params are applied to the header's
        // root.
        View headerView = inflater.inflate(R.layout.settings_header, null, false);
        listView.addHeaderView(headerView);

        // Registers for "BusinessDataRefreshSuccess" only when the audience list is still empty at
        // view creation.
        if (getBusiness().notificationAudiences.size() == 0)
            reloadReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(reloadReceiver,getContext(),this,"BusinessDataRefreshSuccess","BusinessDataRefreshSuccess");

        setupPage(currentSection.name,currentSection.theId,false,true,true);

        return rootView;

    }


    public void onDestroy() {

        super.onDestroy();

    }

    public void onDetach(){
        // Called whether or not a receiver was attached; with audiences present at creation,
        // reloadReceiver is still null here.
        reloadReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(),reloadReceiver);
        super.onDetach();
    }

    /**
     * Rows 0 to size-1 are audiences and row size is the save button, e.g. 3 audiences give 4 rows
     * with the button at position 3.
     */
    public class ListViewAdapter extends BaseAdapter {

        public int getCount() {
            return getBusiness().notificationAudiences.size() + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {

            return position;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is replaced in each branch below, since audience, text and button rows
            // use different layouts.
            View view = convertView;

            if (position < getBusiness().notificationAudiences.size()) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.settings_item, parent, false);

                // A null entry keeps the freshly inflated row but leaves its name and checkbox
                // unset.
                final NotificationAudience notificationAudience = getBusiness().notificationAudiences.get(position);

                if (notificationAudience != null) {

                    TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
                    UniversalMethods.setCustomFontAvenir(getActivity(), nameTextView);
                    final ImageView checkboxButton = (ImageView) view.findViewById(R.id.checkboxButton);

                    nameTextView.setText(notificationAudience.name);
                    if (notificationAudience.checked) {
                        checkboxButton.setImageResource(R.drawable.checkbox_on);
                        // Checked rows show a grey background. Color.TRANSPARENT clears it.
                        checkboxButton.setBackgroundColor(Color.parseColor("#a9a9a9"));
                    } else {
                        checkboxButton.setImageResource(R.drawable.checkbox_off);
                        checkboxButton.setBackgroundColor(Color.TRANSPARENT);
                    }

                    checkboxButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Flips the model's flag and not only the image, so the save loop
                            // sends the new value and a re-bound row shows it.
                            notificationAudience.checked = !notificationAudience.checked;

                            if (notificationAudience.checked) {
                                checkboxButton.setImageResource(R.drawable.checkbox_on);
                                checkboxButton.setBackgroundColor(Color.parseColor("#a9a9a9"));
                            } else {
                                checkboxButton.setImageResource(R.drawable.checkbox_off);
                                checkboxButton.setBackgroundColor(Color.TRANSPARENT);
                            }

                        }
                    });
                }
            } else if (position == getBusiness().notificationAudiences.size() + 1){

                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.form_textfield_item, parent, false);


                // Shows the stored notificationZip and keeps the EditText in zipEditText for
                // databaseResponse.
                zipEditText = (EditText)view.findViewById(R.id.editText);
                zipEditText.setText(getBusiness().notificationZip);

            } else if (position == getBusiness().notificationAudiences.size()){

                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.form_button_item, parent, false);

                saveButton = (Button)view.findViewById(R.id.button);


                saveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Stays disabled for the whole loop; it is re-enabled on full success, on
                        // the first failure, or when the audience list is empty.
                        saveButton.setEnabled(false);

                        // numUpdated counts true returns; errorAlertShown limits the failure alert
                        // to one per press.
                        int numUpdated = 0;
                        boolean errorAlertShown = false;

                        for (NotificationAudience notificationAudience : getBusiness().notificationAudiences) {
                            ContentValues inDataValues = new ContentValues();

                            // Each request carries the command name, this device's id, the
                            // audience id, and "yes" or "no" for checked.
                            inDataValues.put("_command", "sendNotificationAudience");
                            inDataValues.put("device_id", UniversalMethods.getDeviceId(getActivity()));
                            inDataValues.put("notificationAudience_id",notificationAudience.theId);
                            inDataValues.put("checked", notificationAudience.checked ? "yes" : "no");

                            if (UniversalMethods.sendNotificationAudience(getActivity(), SettingsFragment.this, inDataValues)) {
                                ++numUpdated;

                                // Reached only when every call so far returned true and this is
                                // the last one; e.g. with 3 audiences where the second fails,
                                // numUpdated ends at 2 and neither the success alert nor
                                // navigation happens.
                                if (numUpdated == getBusiness().notificationAudiences.size())
                                {
                                    UniversalMethods.showAlert(getContext(), "Settings have been saved.");

                                    saveButton.setEnabled(true);
                                    // Navigation needs defaultSectionId >= 0 and a matching
                                    // section. Unlike the punch card flow, there is no home
                                    // section or home screen fallback here.
                                    if (getBusiness().defaultSectionId >= 0) {
                                        Section idSection = null;
                                        for (Section section : getBusiness().sectionArray) {
                                            if (section.theId.equalsIgnoreCase(getBusiness().defaultSectionId + "")) {
                                                idSection = section;
                                                break;
                                            }
                                        }
                                        if (idSection != null)
                                            ((MainFragmentActivity) getActivity()).pushToSectionFragment(idSection);

                                    }
                                }
                            }
                            else {
                                // Only the first failure alerts and re-enables the button; later
                                // failures in the same loop add nothing.
                                if (!errorAlertShown) {
                                    saveButton.setEnabled(true);
                                    errorAlertShown = true;
                                    UniversalMethods.showAlert(getContext(), "Something went wrong while saving. Please try again later.");
                                }
                            }

                        }
                        // With no audiences there is nothing to send, so the button stays usable.
                        if (getBusiness().notificationAudiences.isEmpty())
                            saveButton.setEnabled(true);

                    }
                });

            }

            return view;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void databaseResponse(String command, String result)
    {
        // Handles the zip-code save result: re-enables the save button, copies the EditText text
        // into notificationZip, then opens the section matching defaultSectionId when one exists.
        if ( command == DatabaseConnector.sendNotificationZip)
        {
            UniversalMethods.showAlert(getContext(), "Settings have been successfully saved.");

            saveButton.setEnabled(true);
            getBusiness().notificationZip = zipEditText.getText().toString();
            if (getBusiness().defaultSectionId >= 0) {
                Section idSection = null;
                for (Section section : getBusiness().sectionArray) {
                    if (section.theId.equalsIgnoreCase(getBusiness().defaultSectionId + "")) {
                        idSection = section;
                        break;
                    }
                }
                if (idSection != null)
                    ((MainFragmentActivity) getActivity()).pushToSectionFragment(idSection);

            }
        }
    }

}
