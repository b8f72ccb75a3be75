/*
 * Shows an email and password form and sends either a login or a forgot-password request through
 * UniversalMethods, with this fragment as the network callback that databaseResponse answers.
 * While a request is out, the window is made untouchable and the activity's refreshing view is
 * shown, and databaseResponse undoes both before it parses anything. isGlobalAccount switches
 * between two modes: business login, which stores loginID and routes by the person's visibility,
 * and global login, which stores loginGlobalID and opens ConferencesFragment; it also adds
 * businessGroup_id to both requests. A forgot-password reply sets passwordRefresh and triggers a
 * business refresh, whose businessFinishedRefreshing callback reads that flag to decide what to
 * show.
 */
package com.dorvidex.newgraphics;

import android.app.Activity;
import android.content.ContentValues;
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
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;

import java.util.Iterator;

import timber.log.Timber;

public class LoginFragment extends CustomFragment implements DatabaseConnector.NetworkOperator, MainFragmentActivity.RefreshInterface {

	private static final long serialVersionUID = 4309541706714688808L;
	/**
	 * Read from the arguments each time the view is created, then nulled once it has been copied
	 * into the email field.
	 */
	String existingEmailAddress;
	/**
	 * Set when the forgot-password reply arrives and reset in businessFinishedRefreshing; while it
	 * is false, that callback opens ConferencesFragment instead of showing the reset alert.
	 */
	boolean passwordRefresh = false;
	
	/**
	 * Creates new instance of the LoginFragment.
	 * 
	 * @param currentSection
	 * Section for populating navigation information in the header
	 * 
	 * @param ignorePageUpdates
	 * This boolean determines if the page will refresh once the fragment is returned to the top of the backstack as a result of using the onBackPress button
	 * 
	 * @param existingEmailAddress
	 * Used for pre-populating the email address in the TextView
	 * 
	 * @return The newly created LoginFragment
	 */
	public static LoginFragment newInstance(Section currentSection, boolean ignorePageUpdates, String existingEmailAddress)
	{
		// Only "existingEmailAddress" is read back in this class, in onCreateView; "section" and
		// "ignorePageUpdates" are not read here.
		LoginFragment newInstance = new LoginFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", currentSection);
		bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
		bundle.putString("existingEmailAddress", existingEmailAddress);
		newInstance.setArguments(bundle);
		
		return newInstance;
	}
	
	public LoginFragment()
	{
		
	}
	
	/**
	 * Nothing in this class assigns it, so it stays false unless it is set from outside before the
	 * view is built.
	 */
	public boolean isGlobalAccount = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) 
	{
        Bundle args = getArguments();
        if (args != null) 
		{
			existingEmailAddress = args.getString("existingEmailAddress");
        }
		View rootView = inflater.inflate(R.layout.ootblogin_fragment, container, false);
		
		// The page is set up before the email prefill, so the prefill below writes into a field
		// that is already wired.
		loadPage(rootView);
		
		// A null or empty address leaves the email field as the layout defines it.
		if (existingEmailAddress != null && existingEmailAddress.length() > 0)
		{
			EditText emailEditText = (EditText) rootView.findViewById(R.id.loginEmailEditText);
			emailEditText.setText(existingEmailAddress);
			existingEmailAddress = null;
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// On first display both onCreateView and onResume run, so setupPage is called twice and
		// the click listeners set in onCreateView are replaced by new ones.
		loadPage(getView());
	}
	
	public void loadPage(View rootView) 
	{
		// getView() can be null, in which case nothing is set up.
		if (rootView != null)
		{
			if (isGlobalAccount) 
			{
				// Global mode passes no section id; the business branch below dereferences
				// currentSection, so currentSection must be non-null in that mode.
				setupPage("Login", null, true, true, false, false, null, null);
			}
			else
			{
				setupPage("Login", currentSection.theId, false, true, true, "", "");
			}
			
			TextView forgotPasswordTextView = (TextView) rootView.findViewById(R.id.forgotPasswordTextView);
			
			// Business colours are applied only in business mode; global mode keeps the colours
			// from the layout.
			if (!isGlobalAccount)
			{
				forgotPasswordTextView.setTextColor(getBusiness().primaryColor);
			}
			
			forgotPasswordTextView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The keyboard is hidden first so it does not cover the confirmation alert.
					View focusView = getActivity().getCurrentFocus();
				    
				    if (focusView != null) 
				    {
				        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
				    }

					EditText emailEditText = (EditText) getActivity().findViewById(R.id.loginEmailEditText);
					
					// The email is validated before confirming; the request is sent only from the
					// alert's positive button.
					if (UniversalMethods.isValidEmail(getActivity(), emailEditText.getText().toString(), false))
					{
						UniversalMethods.showAlert(getActivity(), "Are you sure you want to reset the password for " + emailEditText.getText().toString() + "? You will receive an email with your new password.", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								sendForgotPasswordRequest();
							}
							
						}, true);
					}
					else
					{
						UniversalMethods.showAlert(getActivity(), "Please enter a valid email address into the email field and try again.");
					}
				}
			});
			
			ReusedImageView loginButton = (ReusedImageView) rootView.findViewById(R.id.loginImageView);
			
			if (!isGlobalAccount)
			{
				loginButton.setBackgroundColor(getBusiness().primaryColor);
			}
			
			loginButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Hide the keyboard if a view has focus:
				    View view = getActivity().getCurrentFocus();
				    
				    if (view != null) 
				    {
				        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				    }

					validateLogin();
				}
			});
		}
	}
	
	public void sendForgotPasswordRequest() 
	{
		// The email is read again when the request is sent, so it is the field's value after
		// confirmation that goes to the server.
		EditText emailEditText = (EditText) getActivity().findViewById(R.id.loginEmailEditText);
		
		ContentValues postData = new ContentValues();
		postData.put("_command", "forgotPasswordPeopleEmailUpdated");
		postData.put("email", emailEditText.getText().toString());
		
		if (isGlobalAccount)
		{
			postData.put("businessGroup_id", DatabaseConnector.BusinessGroupId);
		}
		
		// The UI is locked only when performRequest reports true, so a false result leaves the
		// screen touchable and no reply is awaited.
		if (UniversalMethods.performRequest(getActivity(), this, postData))
		{
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			((MainFragmentActivity)(getActivity())).showRefreshingView();
		}
	}
	
	private void validateLogin() 
	{
		EditText passwordEditText = (EditText) getActivity().findViewById(R.id.loginPasswordEditText);
		EditText emailEditText = (EditText) getActivity().findViewById(R.id.loginEmailEditText);
		
		String suppliedPassword = passwordEditText.getText().toString();
		
		// An empty password is sent as an empty string, without being passed through createSHA512.
		if (suppliedPassword.length() > 0)
		{
			suppliedPassword = UniversalMethods.createSHA512(suppliedPassword);
		}
		
		ContentValues postData = new ContentValues();
		postData.put("_command", "loginPeople");
		postData.put("email", emailEditText.getText().toString());
		postData.put("password", suppliedPassword);
		
		if (isGlobalAccount)
		{
			postData.put("businessGroup_id", DatabaseConnector.BusinessGroupId);
		}
		
		Timber.d("sending");
		// The lock below is applied whatever this call does; only databaseResponse removes it.
		UniversalMethods.login(getActivity(), this, postData);
		
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		((MainFragmentActivity)(getActivity())).showRefreshingView();
	}



	@Override
	public void databaseResponse(String type, String response) 
	{
		// The window is unlocked before parsing so that every branch, including a parse failure
		// caught below, leaves the screen usable.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		((MainFragmentActivity)(getActivity())).hideRefreshingView();
		
		JsonParser parser = new JsonParser();
		
		try
		{			
			if (type.equalsIgnoreCase(DatabaseConnector.login))
			{
				Timber.d("IN TRY WITH: %s", response);
				
				JsonObject rootObject = parser.parse(response).getAsJsonObject();
				
				String result = UniversalMethods.getJsonElementString(rootObject, "result");
				
				// Only the exact result "no user" counts as a rejection; any other result is
				// parsed into a People object as a successful login.
				if (result.equals("no user"))
				{
					UniversalMethods.showAlert(getActivity(), "The username or password is not correct. Please try again.");
				}
				else
				{
					People person = new People(rootObject);
				
					if (!isGlobalAccount)
					{
						UniversalMethods.storeStringForKey(getActivity(), person.theId, "loginID");
						UniversalMethods.storeBoolForKey(getActivity(), person.visible, "loginVisible");
						
						//find logged in user locally
						People localPerson = null;
						// Linear search of getBusiness().peopleArray for the id just stored;
						// localPerson stays null if no entry matches.
						Iterator<People> iterator = getBusiness().peopleArray.iterator();
			    		
			    		while (iterator.hasNext()) 
						{
			    			People tempPeople = iterator.next();
			    			
			    			if (tempPeople.theId.equals(UniversalMethods.getStoredStringForKey(getActivity(), "loginID")))
			    			{
			    				localPerson = tempPeople;
			    				break;
			    			}
			    		}
						
						//check if its a punch card page
						if (currentSection != null && currentSection.template_id.equalsIgnoreCase("22"))
						{
							((MainFragmentActivity)getActivity()).pushToFragment(PunchCardsFragment.newInstance(currentSection, false));
							
							return;
						}
						
						//need to find out if person is visible and take care accordingly
						if (!person.visible)
						{
							Section defaultSection = null;
							Section homeSection = null;
							//filter for home
							Iterator<Section> iterator1 = getBusiness().sectionArray.iterator();
							
							while (iterator1.hasNext()) 
							{
								Section section = iterator1.next();
								
								// The first section with template "22" that shows on the dock or
								// the side wins and stops the loop; otherwise a section whose id
								// equals defaultSectionId, if that id is 0 or more, is taken, with
								// later matches overwriting earlier ones, and the last template
								// "3" section becomes homeSection. Example: sections A (id "5",
								// template "3") and B (id "7"), with defaultSectionId 7, give
								// defaultSection B and homeSection A, so B is pushed.
								if (section.template_id.equalsIgnoreCase("22") && (section.showsOnDock.equalsIgnoreCase("yes") || section.showsOnSide.equalsIgnoreCase("yes")))
								{
									defaultSection = section;
									
									break;
								}
								else if (getBusiness().defaultSectionId >= 0 && section.theId.equalsIgnoreCase(getBusiness().defaultSectionId + ""))
								{
									defaultSection = section;
								}
								//no punch cards yet
								else if (section.template_id.equalsIgnoreCase("3"))
								{
									homeSection = section;
								}
							}
							
							if (defaultSection != null)
							{
								((MainFragmentActivity) getActivity()).pushToSectionFragment(defaultSection);
							}
							else
							{
								
								// homeSection is null when no section has template "3", and it is
								// passed to HomeFragment as is.
								HomeFragment fragment = HomeFragment.newInstance(homeSection, false);
								((MainFragmentActivity) getActivity()).pushToFragment(fragment);
							}
							
							((MainFragmentActivity) getActivity()).updateRightMenu();
							
							return;
						}
						
						// A visible person gets a refreshed menu and dock, then the profile page
						// of the matching local person, which may be null.
						MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
						mainFragmentActivity.updateRightMenu();
						mainFragmentActivity.setUpDockScrollView();
						
						UniversalMethods.pushToFragment(getActivity(), PeopleProfile.pushToPeopleProfile(getActivity(), getBusiness(), currentSection, localPerson));
					}
					else
					{	
						((MainFragmentActivity)(getActivity())).hideRefreshingView();
						
						// Global logins store their id under a separate key from business logins.
						UniversalMethods.storeStringForKey(getActivity(), person.theId, "loginGlobalID");
						
						ConferencesFragment conferenceFragment = ConferencesFragment.newInstance(null, false);
						UniversalMethods.pushToFragment(getActivity(), conferenceFragment);
					}
				}
			}
			else if (type.equalsIgnoreCase(DatabaseConnector.performRequest))
			{
				//so we can throw the alert in the refresh done block
				passwordRefresh = true;
				
				//calling a refresh so that we will enable all of the correct fields
				((MainFragmentActivity) getActivity()).refreshBusinessWithInterface(this, true);
			}
		} 
		catch (Exception e) 
		{
			// Failures are only logged; the window was already unlocked above.
			Timber.d("FAIL: %s", e);
		}

	}

	@Override
	public void businessFinishedRefreshing() 
	{
		// The flag separates a refresh started by the forgot-password reply from any other refresh
		// reported to this fragment.
		if (passwordRefresh)
		{
			UniversalMethods.showAlert(getActivity(), "A password reset email has been sent to you. Please check your Inbox or Junk Mail Folder.");
			
			passwordRefresh = false;
		}
		else
		{
			ConferencesFragment conferenceFragment = ConferencesFragment.newInstance(null, false);
			UniversalMethods.pushToFragment(getActivity(), conferenceFragment);
		}
	}
}
