/*
 * Displays a single Offer passed in through the arguments: its title, an HTML description, expiry,
 * image, an optional website link and a share action. For one-time offers and active birthday
 * offers that have a punch code, redeemOptions decides whether the code, a redeem button, or both
 * are shown. Redeeming sends redeemOneTimeOffers with this fragment as the callback.
 * databaseResponse handles that reply and, on success, asks for updateOneTimeOffers; it handles
 * that second reply by replacing getBusiness().offerArray, broadcasting "ReloadOffers" locally and
 * popping back. The window is untouchable and the refreshing view is shown while either request is
 * out.
 */
package com.dorvidex.newgraphics;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.HTMLTagHandler;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Offer;
import com.dorvidex.models.Section;

import java.util.ArrayList;

import timber.log.Timber;

public class OffersDetailFragment extends CustomFragment implements DatabaseConnector.NetworkOperator, MainFragmentActivity.RefreshInterface {
	
	private static final long serialVersionUID = -8436998878387549647L;
	/**
	 * onCreateView dereferences this right after reading the arguments, so a non-null offer must
	 * be supplied through newInstance.
	 */
	private Offer offerObject;
	
	/**
	 * Creates new instance of the OffersDetailFragment.
	 * 
	 * @param currentSection
	 * Section for populating navigation information in the header
	 * 
	 * @param ignorePageUpdates
	 * This boolean determines if the page will refresh once the fragment is returned to the top of the backstack as a result of using the onBackPress button
	 * 
	 * @param offerObject
	 * The offer to display
	 * 
	 * @return The newly created OffersDetailFragment
	 */
	public static OffersDetailFragment newInstance(Section currentSection, boolean ignorePageUpdates, Offer offerObject)
	{
		OffersDetailFragment newInstance = new OffersDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", currentSection);
		bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
		bundle.putSerializable("offerObject", offerObject);
		newInstance.setArguments(bundle);
		
		return newInstance;
	}
	
	public OffersDetailFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) 
	{
        Bundle args = getArguments();
        if (args != null) 
		{
			// Any failure reading or casting the argument is swallowed, leaving offerObject
			// unchanged.
			try
			{
				Object tempOffer = args.getSerializable("offerObject");
	        	
				if (tempOffer != null)
				{
					offerObject = (Offer)tempOffer;
				}
			}
			catch (Exception e)
			{
				
			}
        }

		View rootView = inflater.inflate(R.layout.offer_detail_fragment, container, false);
		
		setupPage(offerObject.title, null, true, false);
		
		loadPage(rootView);
		
		return rootView;
	}
	
	public void loadPage(View rootView) 
	{
		TextView redeemWordTextView, offerTitleTextView, offerDescriptionTextView, linkTextView, daysLeftTextView, redemptionHeaderTextView;
		
		redeemWordTextView = (TextView) rootView.findViewById(R.id.redeemWordTextView);
		linkTextView = (TextView) rootView.findViewById(R.id.linkTextView);
		offerTitleTextView = (TextView) rootView.findViewById(R.id.offerTitleTextView);
		offerDescriptionTextView = (TextView) rootView.findViewById(R.id.offerDescriptionTextView);
		daysLeftTextView = (TextView) rootView.findViewById(R.id.daysLeftTextView);
		redemptionHeaderTextView = (TextView) rootView.findViewById(R.id.redemptionHeaderTextView);
		
		// The expiry strip uses the business secondary colour, while the link and redeem text use
		// the primary colour.
		rootView.findViewById(R.id.daysLeftView).setBackgroundColor(getBusiness().secondaryColor);
		
		final ReusedImageView offerImageView = (ReusedImageView) rootView.findViewById(R.id.imageView1);
		
		offerTitleTextView.setText(offerObject.title);
		
		String descriptionString = offerObject.itemDescription;
		
		//to fix html wrong encoding inserting \n instead of <BR>; text with html formatting is kept as it is
		if (!(descriptionString.toLowerCase().contains("<br>") || descriptionString.toLowerCase().contains("<ol>") || descriptionString.toLowerCase().contains("<li>") || descriptionString.toLowerCase().contains("<p>") || descriptionString.toLowerCase().contains("<ul>") || descriptionString.toLowerCase().contains("</blockquote>")))
		{
			descriptionString = descriptionString.replace("\n", "<br>");
		}
		
		// The description is wrapped in a font tag, and HTMLTagHandler receives tags that
		// Html.fromHtml does not handle itself.
		offerDescriptionTextView.setText(Html.fromHtml("<font size='5'>" + descriptionString + "</font>", null, new HTMLTagHandler()));
		
		String offerDateString = UniversalMethods.getExpirationDateStringFromSecondsString(offerObject.expirationDate);
		
		// An empty string from the expiry conversion is shown as "Never".
		if (offerDateString.length() == 0)
		{
			daysLeftTextView.setText("Never");
		}
		else
		{
			daysLeftTextView.setText(offerDateString);
		}
		
		UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[] {offerTitleTextView, redeemWordTextView});
		UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[] {daysLeftTextView, offerDescriptionTextView, linkTextView});
		
		// Both redemption views start hidden and are revealed only by the checks below.
		rootView.findViewById(R.id.redemptionHeader).setVisibility(View.GONE);
		rootView.findViewById(R.id.redeemButtonHolder).setVisibility(View.GONE);
		
		// isOneTimeOffer is compared to the string "yes"; birthday offers qualify only while their
		// status is Active.
		if (offerObject.isOneTimeOffer.equals("yes") || (offerObject.isBirthdayOffer && offerObject.birthdayStatus == Offer.BirthdayStatus.Active))
		{
			if (offerObject.punchCode.length() > 0)	
			{
				// The code shows when redeemOptions is null, empty or contains "code"; the button
				// shows only when it contains "button". For example, "code,button" shows both,
				// null shows the code only, and "button" shows the button only.
				if (offerObject.redeemOptions == null || offerObject.redeemOptions.length() == 0 || offerObject.redeemOptions.contains("code"))
				{
					rootView.findViewById(R.id.redemptionHeader).setVisibility(View.VISIBLE);
					redemptionHeaderTextView.setText("Redemption Code: " + offerObject.punchCode);
				}
				
				if (offerObject.redeemOptions != null && offerObject.redeemOptions.length() > 0 && offerObject.redeemOptions.contains("button"))
				{
					redeemWordTextView.setTextColor(getBusiness().primaryColor);
					
					rootView.findViewById(R.id.redeemButtonHolder).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.redeemButton).setOnClickListener(new View.OnClickListener() 
					{	
						@Override
						public void onClick(View v) 
						{	
							// The request is sent only from the alert's positive button.
							UniversalMethods.showAlert(getActivity(), "Only the waitstaff can redeem this offer, you will lose this offer if you redeem it otherwise. After this offer is redeemed, it cannot be used again. Are you sure you want to redeem this one time offer?", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									ContentValues postData = new ContentValues();
									postData.put("_command", "redeemOneTimeOffers");
									postData.put("offerCode", offerObject.punchCode);
									
									UniversalMethods.redeemOneTimeOffers(getActivity(), OffersDetailFragment.this, postData);
									
						        	// The lock is applied regardless of the call's outcome and is
						        	// cleared at the start of databaseResponse.
						        	getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
									((MainFragmentActivity)(getActivity())).showRefreshingView();
								}
							}, true);
						}
					});
				}
			}
		}
		
		// An empty picture name hides the image view.
		if (offerObject.picture.length() > 0)
		{
			offerImageView.setVisibility(View.VISIBLE);
			offerImageView.setImageWithName(offerObject.picture);
		}
		else
		{
			offerImageView.setVisibility(View.GONE);
		}
		
		View linkView = rootView.findViewById(R.id.linkView);
		
		//check to see if we need to show the link view
		if (offerObject.websiteURL.length() > 0)
		{
			ImageView arrowImageView = (ImageView) rootView.findViewById(R.id.arrow1);
			arrowImageView.setColorFilter(Color.WHITE);
			
			linkTextView.setText(offerObject.websiteText);
			linkView.setBackgroundColor(getBusiness().primaryColor);
			
			//launch a browser with the website for the link
			linkView.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					UniversalMethods.openBrowser(getActivity(), offerObject.websiteURL);
				}
			});
		}
		else
		{
			linkView.setVisibility(View.GONE);
		}
		
		View.OnClickListener share = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The chooser receives the stream URI that UniversalMethods.getLocalBitmapUri
				// builds from the offer image view.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, UniversalMethods.getLocalBitmapUri(getActivity(), offerImageView));
				startActivity(Intent.createChooser(shareIntent, "Share Offer"));
			}
		};
		
		//share the offer image
		rootView.findViewById(R.id.shareLayout).setOnClickListener(share);
	}

	/**
	 * A business refresh requires no action on this page.
	 */
	@Override
	public void businessFinishedRefreshing() 
	{
		
	}

	@Override
	public void databaseResponse(String type, String response) 
	{
		// Unlocking first means every outcome below, including the catch-all alert, leaves the
		// screen touchable.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		((MainFragmentActivity)(getActivity())).hideRefreshingView();
		
		JsonParser parser = new JsonParser();
		
		try
		{			
			if (type.equalsIgnoreCase(DatabaseConnector.redeemOneTimeOffers))
			{
				Timber.d("IN TRY Redeem One Time Offers WITH: %s", response);
				JsonObject rootObject = parser.parse(response).getAsJsonObject();
				// The redeem reply's status is read from the "response" key.
				String result = UniversalMethods.getJsonElementString(rootObject, "response");
				
				if (result.equals("success"))
				{
					UniversalMethods.showAlert(getActivity(), "Your offer has been successfully redeemed!", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// When updateOneTimeOffers returns true, the page stays locked and
							// waits for that reply, which arrives as the updateOneTimeOffers type
							// below; when it returns false, the page simply pops back.
							if (UniversalMethods.updateOneTimeOffers(getActivity(), OffersDetailFragment.this))
							{
								getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
								((MainFragmentActivity)(getActivity())).showRefreshingView();
							}
							else
							{
								UniversalMethods.popBackStack(getActivity());
							}
						}
					}, false);
				}
				else if (result.equals("alreadyRedeemed"))
				{
					UniversalMethods.showAlert(getActivity(), "Notice! This offer has already been redeemed!", new DialogInterface.OnClickListener()
					{
	
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							UniversalMethods.popBackStack(getActivity());
						}
						
					}, false);
				}
				else // Something went wrong
				{
					UniversalMethods.showAlert(getActivity(), "Notice! Something went wrong redeeming this offer.", new DialogInterface.OnClickListener()
					{
	
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							UniversalMethods.popBackStack(getActivity());
						}
						
					}, false);
				}
				
				// The redeem branch ends here, so the outer catch only covers a parse failure in
				// this branch.
				return;
			}
			else if (type.equalsIgnoreCase(DatabaseConnector.updateOneTimeOffers))
			{
				try 
				{	
					JsonObject rootObject = parser.parse(response).getAsJsonObject();
					
					ArrayList<Offer> tempArray = new ArrayList<Offer>();
					
					try
					{		
						//parse the one time offers
						JsonArray oneTimeOffer = rootObject.get("oneTimeOffer").getAsJsonArray();
						for (int i = 0; i < oneTimeOffer.size(); i++) 
						{
							tempArray.add(new Offer(oneTimeOffer.get(i).getAsJsonObject()));
						}			
					}
					catch (Exception e)
					{
						Timber.d(e, "101");
					}
					
					try 
					{
						// The list is replaced wholesale, then listeners of "ReloadOffers" are
						// told to reload before this page is popped.
						getBusiness().offerArray = tempArray;
						
						Intent localIntent = new Intent("ReloadOffers");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
						UniversalMethods.popBackStack(getActivity());
					}
					catch (Exception e) 
					{
						Timber.d(e, "ERROR UPDATING LOCAL BUSINESS");
					}
				}
				catch (Exception e) 
				{
					// A reply that is not a JSON object pops back without any alert.
					Timber.d(e, "ERROR UPDATING LOCAL BUSINESS");
					UniversalMethods.popBackStack(getActivity());
				}
			}
		} 
		catch (Exception e) 
		{
			// Any other failure shows a network alert, and closing it pops the page.
			UniversalMethods.showAlert(getActivity(), "Something went wrong redeeming this offer. Please check your internet and try again.", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					UniversalMethods.popBackStack(getActivity());
				}
				
			}, false);
		}
	}	
}
