/*
 * Collects a new user's name, email and password, checks them on the device, and starts a sign-up
 * request through UniversalMethods.signUp, passing this fragment as the network callback. While
 * the request runs, the button is disabled, the window ignores touches and a refreshing view is
 * shown. databaseResponse removes the touch block and the refreshing view, then reacts to the
 * server's reply, usually by re-enabling the button and offering the login page. The public
 * isGlobalAccount flag must be set before onCreateView runs to affect page setup and button
 * colour, and it is passed on to any LoginFragment opened afterwards.
 */
package com.dorvidex.newgraphics;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCustomization;

public class SignUpFragment extends CustomFragment implements DatabaseConnector.NetworkOperator {

	private static final long serialVersionUID = -1639326618982510822L;
	public boolean isGlobalAccount = false;
	
	public SignUpFragment() {
	}
	
	/**
	 * Only the section and ignorePageUpdates go into the arguments Bundle, and putSerializable
	 * requires Section to be Serializable; isGlobalAccount is not stored there, so callers set the
	 * field separately.
	 */
	public static SignUpFragment newInstance(Section section, boolean ignorePageUpdates) {
		SignUpFragment fragment = new SignUpFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", section);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.signup_fragment, container, false);
		
		// A global account gets a page with no section id, and its button keeps its layout colour.
		// Otherwise currentSection.theId is read, so currentSection must be non-null in that
		// branch.
		if (isGlobalAccount) {
			setupPage("Sign Up", null, true, true, false, false, null, null);
		} else {
			setupPage("Sign Up", currentSection.theId, false, true, false);
		}
		
		View signUpButton = v.findViewById(R.id.signUpButton);
		if (!isGlobalAccount) {
			signUpButton.setBackgroundColor(getBusiness().primaryColor);
		}
		
		TextView signUpTextView = (TextView) v.findViewById(R.id.signUpTextView);
		signUpTextView.setVisibility(View.GONE);
		// The extra text appears only for template "22" sections whose "PunchCardSignUpText"
		// customization has a non-empty custom1; in every other case the view stays gone.
		if(currentSection != null && currentSection.template_id.equals("22")) {
			SectionCustomization sc = currentSection.getSectionCustomization(getActivity(), "PunchCardSignUpText");
			if(sc != null && sc.custom1.length() > 0) {
				signUpTextView.setVisibility(View.VISIBLE);
				signUpTextView.setText(sc.custom1);
			}
		}
		
		
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//close keyboard
				View view = getActivity().getCurrentFocus();
				if (view != null) {
				    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				String firstName = ((EditText) getView().findViewById(R.id.firstNameEditText)).getText().toString();
				String lastName = ((EditText) getView().findViewById(R.id.lastNameEditText)).getText().toString();
				String email = ((EditText) getView().findViewById(R.id.emailEditText)).getText().toString();
				String password = ((EditText) getView().findViewById(R.id.passwordEditText)).getText().toString();
				String passwordConfirmation = ((EditText) getView().findViewById(R.id.confirmPasswordEditText)).getText().toString();
				
				// The checks run in order (all fields filled, then password strength, then match),
				// so only the first failing rule is reported. The text is not trimmed, so a field
				// holding only spaces counts as filled.
				if (firstName.length() > 0 &&
					lastName.length() > 0 &&
					email.length() > 0 &&
					password.length() > 0 &&
					passwordConfirmation.length() > 0) {
					
					if (isValidPassword(password)) {
						if (password.equals(passwordConfirmation)) {
							// The UI is locked only when signUp returns true. On false nothing
							// changes here and the button stays enabled.
							if (UniversalMethods.signUp(getActivity(), SignUpFragment.this, firstName, lastName, email, password, "", isGlobalAccount)) {
								getView().findViewById(R.id.signUpButton).setEnabled(false);
								
								// FLAG_NOT_TOUCHABLE blocks all touches on the window until
								// databaseResponse clears it.
								getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
								((MainFragmentActivity)getActivity()).showRefreshingView();
							}
						} else {
							UniversalMethods.showAlert(getActivity(), "The passwords don't match.");
						}
					} else {
						UniversalMethods.showAlert(getActivity(), "The password must contain at least 8 characters, a letter, a number, and a special character.");
					}
					
				} else {
					UniversalMethods.showAlert(getActivity(), "Every field must be filled in.");
				}
			}
		});
		
		
		
		return v;
	}
	
	/**
	 * Each character counts toward exactly one group: digit, letter, or special (neither digit,
	 * letter nor space). Spaces count only toward length. For example, "abc 12!x" has 4 letters, 2
	 * digits and 1 special in 8 characters, so it passes. "abcd1234" fails because it has no
	 * special character. Character.isSpace covers only ASCII whitespace, so a non-breaking space
	 * counts as special.
	 */
	public boolean isValidPassword(String password) {
		int digitCount = 0;
		int letterCount = 0;
		int specialCharCount = 0;
		
		for(int i = 0; i < password.length(); i++){
			char c = password.charAt(i);
			if (Character.isDigit(c) || Character.isLetter(c) || Character.isSpace(c)) {
				if (Character.isDigit(c)) {
					digitCount++;
				} else {
					if (!Character.isSpace(c)) {
						letterCount++;
					}
				}
			} else {
				specialCharCount++;
			}
		}
		
		if (specialCharCount > 0 && digitCount > 0 && letterCount > 0) {
			if (password.length() >= 8) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void databaseResponse(String requestType, String response) {
		// The touch block and refreshing view are removed first, for every reply, even one that
		// later fails to parse or has another request type.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		((MainFragmentActivity)getActivity()).hideRefreshingView();
		
		try {
			// Only signUpInvisibleUser replies are handled. Any other requestType leaves the
			// button as it is.
			if (requestType.equalsIgnoreCase(DatabaseConnector.signUpInvisibleUser)) {
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
				
				if (UniversalMethods.getJsonElementString(jsonObject, "response").equalsIgnoreCase("alreadyExists")) {
					EditText emailEditText = ((EditText) getView().findViewById(R.id.emailEditText));
					// The email is read before the field is cleared so that LoginFragment can
					// receive it.
					final String existingEmailAddress = emailEditText.getText().toString();
					
					emailEditText.setText("");
					((EditText) getView().findViewById(R.id.passwordEditText)).setText("");
					((EditText) getView().findViewById(R.id.confirmPasswordEditText)).setText("");
					
					getView().findViewById(R.id.signUpButton).setEnabled(true);
					
					UniversalMethods.showAlert(getActivity(), "There is already a user signed up with this email address. Please login.", false, false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginFragment loginFragment = LoginFragment.newInstance(currentSection, false, existingEmailAddress);
							loginFragment.isGlobalAccount = isGlobalAccount;
							UniversalMethods.pushToFragment(getActivity(), loginFragment);
						}
					}, false);
				} else if (UniversalMethods.getJsonElementString(jsonObject, "response").equalsIgnoreCase("invalidEmail")) {
					// An invalid email keeps all fields filled, so the user can correct just the
					// address.
					getView().findViewById(R.id.signUpButton).setEnabled(true);
					
					UniversalMethods.showAlert(getActivity(), "The email you have entered is invalid.");
				} else {
					// Any response value other than "alreadyExists" or "invalidEmail" is treated
					// as success. It clears the same fields as the duplicate case and then leads
					// to login with the typed email.
					EditText emailEditText = ((EditText) getView().findViewById(R.id.emailEditText));
					final String existingEmailAddress = emailEditText.getText().toString();
					
					emailEditText.setText("");
					((EditText) getView().findViewById(R.id.passwordEditText)).setText("");
					((EditText) getView().findViewById(R.id.confirmPasswordEditText)).setText("");
					
					getView().findViewById(R.id.signUpButton).setEnabled(true);
					
					UniversalMethods.showAlert(getActivity(), "A confirmation email has been sent to you. You must confirm the email before logging in. Please check your inbox and junk mail.", false, false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginFragment loginFragment = LoginFragment.newInstance(currentSection, false, existingEmailAddress);
							loginFragment.isGlobalAccount = isGlobalAccount;
							UniversalMethods.pushToFragment(getActivity(), loginFragment);
						}
					}, false);
				}
			}
		} catch (Exception e) {
			// This runs when the response is not valid JSON or not an object, which makes
			// getAsJsonObject throw. Re-enabling the button lets the user retry.
			getView().findViewById(R.id.signUpButton).setEnabled(true);
			UniversalMethods.showAlert(getActivity(), "Something went wrong. Please confirm you have an internet connection, check the entered information, and try again.");
		}
		
	}

}
