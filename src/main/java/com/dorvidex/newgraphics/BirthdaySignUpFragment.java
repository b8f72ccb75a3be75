/*
 * Runs the birthday sign-up: a tap on send posts the picked date with this device's id, the
 * server's reply starts a refresh of the business data with this fragment to be told, and the
 * finished refresh closes the screen. The refreshing view covers the screen from the send until
 * the refresh answers.
 */
package com.dorvidex.newgraphics;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;

import java.util.Locale;

/**
 * Birthday rewards sign-up: the user gives a birthday, the server keeps it for this device, and
 * the refreshed business data then carries the birthday offer's status.
 */
public class BirthdaySignUpFragment extends CustomFragment implements DatabaseConnector.NetworkOperator, MainFragmentActivity.RefreshInterface {
    private static final long serialVersionUID = 1L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.birthday_signup_fragment, container, false);
        setupPage("Birthday Rewards", null, true, true, false);
        view.findViewById(R.id.birthdaySendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker picker = (DatePicker) view.findViewById(R.id.birthdayDatePicker);
                ContentValues postData = new ContentValues();
                postData.put("_command", "signUpBirthday");
                postData.put("device_id", UniversalMethods.getDeviceId(getActivity()));
                // DatePicker months run from 0, hence the +1: 5 March 1990 is month 2 and goes out
                // as "1990-03-05".
                postData.put("birthday", String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                // A false result means nothing was sent, so no refreshing view is shown and the
                // user is asked to check the connection instead.
                if (UniversalMethods.sendRequest(getActivity(), DatabaseConnector.birthdaySignUp, postData, BirthdaySignUpFragment.this)) {
                    ((MainFragmentActivity) getActivity()).showRefreshingView();
                } else {
                    UniversalMethods.showAlert(getActivity(), "Something went wrong. Please check your internet connection and try again.");
                }
            }
        });
        return view;
    }

    /**
     * The reply's content is not read; any reply triggers a refresh so the birthday offer's new
     * status comes with the business data.
     */
    @Override
    public void databaseResponse(String type, String response) {
        ((MainFragmentActivity) getActivity()).refreshBusinessWithInterface(this, true);
    }

    /**
     * Called only after a successful refresh, so when the refresh fails this screen stays open.
     */
    @Override
    public void businessFinishedRefreshing() {
        UniversalMethods.popBackStack(getActivity());
    }
}
