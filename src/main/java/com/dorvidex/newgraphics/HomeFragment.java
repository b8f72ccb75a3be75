/*
 * Builds a home screen from the data that getBusiness() returns: five horizontal pagers (punch
 * cards, news feed, everyday offers, today's offers, events), a capped vertical list of feed
 * posts, a birthday banner, sign-up and notification buttons, and a row of custom section buttons.
 * onCreateView inflates the layout, attaches refresh broadcast receivers, binds each pager to an
 * inner adapter and then calls loadPage. loadPage rebuilds the shared fields newsFeedItems,
 * todaysOffers and everyDayOffers, sets which blocks are visible, and finally notifies every
 * adapter. The adapters read those fields, or the business lists directly, at call time, so the
 * fields must be replaced before notifyDataSetChanged runs. onResume notifies the adapters again,
 * and onDetach releases the receivers attached in onCreateView.
 */
package com.dorvidex.newgraphics;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.homescreenfragments.CustomViewPager;
import com.dorvidex.homescreenfragments.DailyOfferPageFragment;
import com.dorvidex.homescreenfragments.EventsPageFragment;
import com.dorvidex.homescreenfragments.HomePagerAdapter;
import com.dorvidex.homescreenfragments.NewsPageFragment;
import com.dorvidex.homescreenfragments.OfferPageFragment;
import com.dorvidex.homescreenfragments.PunchCardPageFragment;
import com.dorvidex.models.CustomHomeButton;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.FacebookItem;
import com.dorvidex.models.NewsFeedItem;
import com.dorvidex.models.NewsItem;
import com.dorvidex.models.Offer;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.PunchCard;
import com.dorvidex.models.Section;
import com.dorvidex.models.SurveyItem;
import com.dorvidex.models.TwitterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends CustomFragment {

    private static final long serialVersionUID = 1063765828011773176L;
    /**
     * Found in onCreateView; each pager is bound to exactly one of the inner adapters below.
     */
    private CustomViewPager punchCardPager;
    private CustomViewPager newsPager;
    private CustomViewPager offerPager;
    private CustomViewPager dailyOfferPager;
    private CustomViewPager eventsPager;

    /**
     * Kept as fields so loadPage and onResume can call notifyDataSetChanged on them.
     */
    private PagerAdapter punchCardPagerAdapter;
    private PagerAdapter newsPagerAdapter;
    private PagerAdapter offerPagerAdapter;
    private PagerAdapter dailyOfferPagerAdapter;
    private PagerAdapter eventsPagerAdapter;

    private ListViewAdapter listViewAdapter;
    /**
     * Merged and sorted feed shared by NewsPagerAdapter and ListViewAdapter. It is an empty list
     * from onCreateView until loadPage replaces it, so both adapters report zero items before
     * then.
     */
    private ArrayList<NewsFeedItem> newsFeedItems;

    /**
     * Null until onCreateView; each field is passed to the attach and detach helpers, and the
     * helper's return value is stored back.
     */
    CustomBroadCastReceiver successMessageReceiver = null;
    CustomBroadCastReceiver failureMessageReceiver = null;
    /**
     * Replaced in loadPage by Offer.getTodaysOffers and Offer.getEveryDayOffers; the initial empty
     * lists make the two offer pagers show no pages before that.
     */
    ArrayList<Offer> todaysOffers = new ArrayList<Offer>();
    ArrayList<Offer> everyDayOffers = new ArrayList<Offer>();

    /**
     * Shows one PunchCardPageFragment per entry of getBusiness().punchCards. It reads the business
     * list on every call rather than keeping a copy, so it follows whatever business object is
     * current.
     */
    private class PunchCardPagerAdapter extends HomePagerAdapter {

        public PunchCardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // The ViewPager only asks for indexes below getCount, so get stays in range.
            PunchCard punchCard = getBusiness().punchCards.get(index);
            return new PunchCardPageFragment(punchCard, getBusiness());
        }

        @Override
        public int getCount() {
            return getBusiness().punchCards.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every existing page is gone whenever
            // notifyDataSetChanged is called. All pages are then rebuilt from current data instead
            // of keeping fragments built from old data. The other pager adapters here return the
            // same value for the same reason.
            return POSITION_NONE;
        }
    }

    /**
     * Pages through newsFeedItems, the same list the vertical list uses, but without the
     * homePostsCount cap.
     */
    private class NewsPagerAdapter extends HomePagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            NewsFeedItem newsfeeditem = newsFeedItems.get(index);
            return new NewsPageFragment(newsfeeditem, getBusiness());
        }

        @Override
        public int getCount() {
            return newsFeedItems.size();
        }

        /**
         * Fraction of the pager width each page takes. With 1 a phone shows one page at a time;
         * with 0.4 a tablet fits two full pages and half of a third.
         */
        public float getPageWidth(int position) {
            float r = 1;
            if (isTablet(getContext())) {
                r = 0.4f;
            }
            return r;
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Pages through everyDayOffers, which loadPage fills.
     */
    private class OfferPagerAdapter extends HomePagerAdapter {

        public OfferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Offer newOffer = everyDayOffers.get(index);
            return new OfferPageFragment(newOffer, getBusiness());
        }

        @Override
        public int getCount() {
            return everyDayOffers.size();
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Pages through todaysOffers, which loadPage fills.
     */
    private class DailyOfferPagerAdapter extends HomePagerAdapter {

        public DailyOfferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Offer newOffer = todaysOffers.get(index);
            return new DailyOfferPageFragment(newOffer, getBusiness());
        }

        @Override
        public int getCount() {
            return todaysOffers.size();
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Reads getBusiness().eventItems directly, so it needs no field that loadPage fills.
     */
    private class EventsPagerAdapter extends HomePagerAdapter {

        public EventsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            EventItem newEvent = getBusiness().eventItems.get(index);
            return new EventsPageFragment(newEvent, getBusiness());
        }

        @Override
        public int getCount() {
            return getBusiness().eventItems.size();
        }

        /**
         * With 0.6 a phone shows one page and 0.4 of the next one peeking in; with 0.25 a tablet
         * shows four pages side by side.
         */
        public float getPageWidth(int position) {
            float r = 0.6f;
            if (isTablet(getContext())) {
                r = 0.25f;
            }
            return r;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Vertical list of feed rows drawn from newsFeedItems. Rows are recycled through convertView,
     * so every bind must reset each value that varies per item.
     */
    public class ListViewAdapter extends BaseAdapter implements Serializable {
        private static final long serialVersionUID = 2051443315886130409L;

        public ListViewAdapter() {
        }

        /**
         * Returns the smaller of the list size and homePostsCount. For example, 12 items with a
         * count of 5 gives 5 rows, and 3 items with a count of 5 gives 3. A null list gives 0.
         */
        @Override
        public int getCount() {
            if (newsFeedItems == null) {
                return 0;
            } else if (newsFeedItems.size() < getBusiness().homePostsCount) {
                return newsFeedItems.size();
            } else {
                return getBusiness().homePostsCount;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound in getView straight from newsFeedItems by position, so no item object
            // is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Fonts are set only when a row is first inflated, because a recycled row keeps the
            // typeface it was given.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.newsfeed_item, parent, false);

                TextView titleTextView = (TextView) convertView.findViewById(R.id.titleNewsFeedItemTextView);
                TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionNewsFeedItemTextView);
                UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);
                UniversalMethods.setCustomFontAvenir(getActivity(), descriptionTextView);
            }

            // The views are looked up again here because this part runs for new rows and recycled
            // rows alike.
            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleNewsFeedItemTextView);
            final TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionNewsFeedItemTextView);
            final TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);

            // Colors are applied on every bind so recycled rows also use the current business
            // colors.
            titleTextView.setTextColor(getBusiness().primaryColor);

            View v = convertView.findViewById(R.id.dividerLine);
            v.setBackgroundColor(getBusiness().dividerColor);


            // position is below getCount, which never exceeds the list size, so get stays in
            // range.
            final NewsFeedItem newsFeedItem = newsFeedItems.get(position);
            titleTextView.setText(newsFeedItem.title);
            descriptionTextView.setText(newsFeedItem.description);
            // creationDate is handed to the helper as a seconds string; the pattern gives an
            // unpadded month with a two-digit day and year.
            dateTextView.setText(UniversalMethods.getDateStringWithSecondsString(newsFeedItem.creationDate, "M/dd/yy"));

            //setting news feed image

            ReusedImageView myImageView = (ReusedImageView) convertView.findViewById(R.id.typeNewsFeedItemImageView);
            // Compares exact runtime classes, not instanceof. Each feed type gets its own category
            // icon.
            if (newsFeedItem.getClass() == NewsItem.class) {
                myImageView.setImageResource(R.drawable.category_icon_news);
            } else if (newsFeedItem.getClass() == EventItem.class) {
                myImageView.setImageResource(R.drawable.category_icon_events);
            } else if (newsFeedItem.getClass() == PhotoItem.class) {
                myImageView.setImageResource(R.drawable.category_icon_photos);
            } else if (newsFeedItem.getClass() == SurveyItem.class) {
                myImageView.setImageResource(R.drawable.category_icon_surveys);
            } else if (newsFeedItem.getClass() == TwitterItem.class) {
                myImageView.setImageResource(R.drawable.twitter_newsfeed_icon);
            } else if (newsFeedItem.getClass() == FacebookItem.class) {
                myImageView.setImageResource(R.drawable.facebook_newsfeed_icon);
                // Facebook posts with an empty description fall back to postDescription for the
                // text under the title.
                FacebookItem facebookItem = (FacebookItem) newsFeedItem;
                if (newsFeedItem.description.length() == 0) {
                    descriptionTextView.setText(facebookItem.postDescription);
                }
            }

            // Setting the listener on every bind replaces the one a recycled row had for its
            // previous item. The listener captures the final newsFeedItem for this position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsFeedItem.getClass() == NewsItem.class) {
                        NewsItemFragment newsFragmentNew = NewsItemFragment.newInstance(currentSection, false, (NewsItem) newsFeedItem);
                        UniversalMethods.pushToFragment(getActivity(), newsFragmentNew);
                    } else if (newsFeedItem.getClass() == EventItem.class) {
                        // Casts the host activity to MainFragmentActivity, so this only works
                        // inside that activity.
                        EventItemFragment.pushToEventItem((MainFragmentActivity) getActivity(), currentSection, (EventItem) newsFeedItem);

                    } else if (newsFeedItem.getClass() == PhotoItem.class) {
                        // Passes the business's full photoItems list together with the tapped
                        // photo.
                        PhotoGalleryFragment.pushToPhotoGalleryFragment(getActivity(), getBusiness().photoItems, ((PhotoItem) newsFeedItem), null, null, null);

                    } else if (newsFeedItem.getClass() == SurveyItem.class) {
                        SurveyItem surveyItem = ((SurveyItem) newsFeedItem);

                        // Checked again at tap time. loadPage filters out taken surveys only when
                        // it builds the list, so a survey taken later stays in the list until the
                        // next reload.
                        Boolean userHasTaken = surveyItem.userHasTakenSurvey(getActivity(), true);
                        if (!userHasTaken) {
                            SurveyItemIntroFragment surveyItemIntroFragment = SurveyItemIntroFragment.newInstance((MainFragmentActivity) getActivity(), currentSection, false, surveyItem, false);
                            // newInstance can return null, and in that case nothing is pushed.
                            if (surveyItemIntroFragment != null) {
                                UniversalMethods.pushToFragment(getActivity(), surveyItemIntroFragment);
                            }
                        } else {
                            UniversalMethods.showAlert(getActivity(), "You have already taken this survey.");
                        }
                    } else if (newsFeedItem.getClass() == TwitterItem.class) {
                        TwitterItemFragment twitterItemFragment = TwitterItemFragment.newInstance(currentSection, false, (TwitterItem) newsFeedItem);
                        UniversalMethods.pushToFragment(getActivity(), twitterItemFragment);
                    } else if (newsFeedItem.getClass() == FacebookItem.class) {
                        FacebookItemFragment facebookFragment = FacebookItemFragment.newInstance(currentSection, false, (FacebookItem) newsFeedItem);
                        UniversalMethods.pushToFragment(getActivity(), facebookFragment);
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Page animation driven by position, the page's offset from the centre page: -1 is one page to
     * the left, 0 is centred, and 1 is one page to the right.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets translation and scale because the same page view moves through every
                // range, and it would otherwise keep the shrunken values set while it was on the
                // right.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Worked example at position 0.5: alpha is 0.5, translationX is minus half the
                // page width (which cancels the slide so the page stays in place), and the scale
                // is 0.75 + 0.25 × 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }

    }

    /**
     * Puts the arguments in a Bundle so Android can rebuild the fragment with the same section and
     * flag; the section has to be Serializable for putSerializable.
     */
    public static HomeFragment newInstance(Section section, boolean ignorePageUpdates) {

        HomeFragment myFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);

        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_updated_fragment, container, false);
        // Registers receivers for the business-refresh success and failure broadcasts, tied to
        // this fragment; onDetach detaches both.
        this.successMessageReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(this.successMessageReceiver, getContext(), this, "BusinessDataRefreshSuccess", "BusinessDataRefreshSuccess");
        this.failureMessageReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(this.failureMessageReceiver, getContext(), this, "BusinessDataRefreshFailure", "BusinessDataRefreshFailure");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 30 dp converted to pixels for this screen's density, for example 60 px at density 2. The
        // negative page margins set below make neighbouring pages overlap by that amount.
        int pixelCount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        // Created before the adapters are bound so that ListViewAdapter.getCount and
        // NewsPagerAdapter.getCount work before loadPage runs.
        newsFeedItems = new ArrayList<NewsFeedItem>();
        listViewAdapter = new ListViewAdapter();
        ((ListView) view.findViewById(R.id.homePostsListView)).setAdapter(listViewAdapter);

        punchCardPager = (CustomViewPager) view.findViewById(R.id.punchCardPagerView);
        // Each pager uses the child fragment manager, so its page fragments belong to this
        // fragment rather than to the activity.
        punchCardPagerAdapter = new PunchCardPagerAdapter(getChildFragmentManager());
        punchCardPager.setAdapter(punchCardPagerAdapter);
        punchCardPager.setPagingEnabled(true);
        punchCardPager.setPageMargin(-pixelCount);

        newsPager = (CustomViewPager) view.findViewById(R.id.newsPagerView);
        newsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        newsPager.setAdapter(newsPagerAdapter);
        newsPager.setPagingEnabled(true);
        newsPager.setPageMargin(-pixelCount);

        // The offer and events pagers get no negative margin, so their pages sit edge to edge.
        offerPager = (CustomViewPager) view.findViewById(R.id.offerPagerView);
        offerPagerAdapter = new OfferPagerAdapter(getChildFragmentManager());
        offerPager.setAdapter(offerPagerAdapter);
        offerPager.setPagingEnabled(true);


        dailyOfferPager = (CustomViewPager) view.findViewById(R.id.dailyOfferPagerView);
        dailyOfferPagerAdapter = new DailyOfferPagerAdapter(getChildFragmentManager());
        dailyOfferPager.setAdapter(dailyOfferPagerAdapter);
        dailyOfferPager.setPagingEnabled(true);
        dailyOfferPager.setPageMargin(-pixelCount);


        eventsPager = (CustomViewPager) view.findViewById(R.id.eventsPagerView);
        eventsPagerAdapter = new EventsPagerAdapter(getChildFragmentManager());
        eventsPager.setAdapter(eventsPagerAdapter);
        eventsPager.setPagingEnabled(true);

        // Fills the data fields and visibility, then notifies all adapters, which makes the pagers
        // show real pages.
        loadPage(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forces every pager to rebuild its pages through POSITION_NONE. This does not rebuild
        // newsFeedItems, todaysOffers or everyDayOffers; only loadPage does that.
        punchCardPagerAdapter.notifyDataSetChanged();
        newsPagerAdapter.notifyDataSetChanged();
        offerPagerAdapter.notifyDataSetChanged();
        dailyOfferPagerAdapter.notifyDataSetChanged();
        eventsPagerAdapter.notifyDataSetChanged();
        listViewAdapter.notifyDataSetChanged();

    }

    /**
     * Does nothing when view is null. Otherwise it sets up the header, rebuilds the feed and offer
     * lists from getBusiness(), configures the birthday banner and buttons, sets which holders are
     * visible, and notifies all adapters last.
     */
    public void loadPage(final View view) {
        if (view != null) {

            if (currentSection != null) {
                // Falls back to empty name and id when no section is set.
                setupPage(currentSection.name, currentSection.theId, false, true, true, "Refresh", "");
            } else {
                setupPage("", "", false, true, true, "Refresh", "");
            }

            // The button lives in the activity's layout, not in this fragment's view, so each call
            // to loadPage replaces its listener with one that refreshes the business.
            getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainFragmentActivity) getActivity()).refreshBusinessWithInterface(null, true);
                }
            });

            ReusedImageView reusedImageView = (ReusedImageView) view.findViewById(R.id.homeCoverImageView);
            reusedImageView.setImageWithName(getBusiness().logo);

            // get all current items, sort by newest items

            ArrayList<NewsFeedItem> myArray = new ArrayList<NewsFeedItem>();
            // A null flag counts as yes. Only a non-null value other than "yes" in any letter case
            // leaves a category out; for example "YES" includes it and "no" excludes it. The same
            // rule applies to every category below.
            if (getBusiness().homeNews == null || getBusiness().homeNews.equalsIgnoreCase("yes")) {
                for (NewsItem item : getBusiness().newsItems) {
                    myArray.add(item);
                }
            }

            if (getBusiness().homeEvents == null || getBusiness().homeEvents.equalsIgnoreCase("yes")) {
                for (EventItem item : getBusiness().eventItems) {
                    myArray.add(item);
                }
            }

            if (getBusiness().homePictures == null || getBusiness().homePictures.equalsIgnoreCase("yes")) {
                for (PhotoItem item : getBusiness().photoItems) {
                    myArray.add(item);
                }
            }

            if (getBusiness().homeSurveys == null || getBusiness().homeSurveys.equalsIgnoreCase("yes")) {
                for (SurveyItem item : getBusiness().surveyItems) {
                    // A survey goes into the feed only when it is not hidden from the main section
                    // and the user has not taken it yet.
                    if (item.hideFromMainSection == false) {
                        //add survey item only if user has not taken before
                        Boolean userHasTaken = item.userHasTakenSurvey(getActivity(), true);
                        if (!userHasTaken) {
                            myArray.add(item);
                        }

                    }
                }
            }

            if (getBusiness().homeTwitter == null || getBusiness().homeTwitter.equalsIgnoreCase("yes")) {
                for (TwitterItem item : getBusiness().twitterItems) {
                    myArray.add(item);
                }
            }

            if (getBusiness().homeFacebook == null || getBusiness().homeFacebook.equalsIgnoreCase("yes")) {
                for (FacebookItem item : getBusiness().facebookItems) {
                    myArray.add(item);
                }
            }

            // Replaces the shared field with a new list; the adapters see it only when they are
            // notified at the end of this method.
            newsFeedItems = UniversalMethods.sortNewsFeedItems(myArray);

            final TextView punchCardTextView = (TextView) view.findViewById(R.id.punchCardTextView);
            final TextView dailyOfferTextView = (TextView) view.findViewById(R.id.dailyOfferTextView);
            final TextView offerTextView = (TextView) view.findViewById(R.id.offerTextView);
            final TextView newsTextView = (TextView) view.findViewById(R.id.newsTextView);
            final TextView eventsTextView = (TextView) view.findViewById(R.id.eventsTextView);
            final TextView customButtonTextView = (TextView) view.findViewById(R.id.customButtonTextView);


            final TextView punchCardButton = (TextView) view.findViewById(R.id.punchCardButton);
            final TextView notificationButton = (TextView) view.findViewById(R.id.notificationButton);

            TextView birthdayTitleTextView = (TextView) view.findViewById(R.id.birthdayTitleTextView);
            TextView birthdaySubTextView = (TextView) view.findViewById(R.id.birthdaySubTextView);
            TextView birthdayBottomTextView = (TextView) view.findViewById(R.id.birthdayBottomTextView);
            ImageView birthdayImageView = (ImageView) view.findViewById(R.id.birthdayImageView);

            LinearLayout birthdayLayout = (LinearLayout) view.findViewById(R.id.birthdayLayout);

            notificationButton.setBackgroundColor(getBusiness().primaryColor);
            punchCardButton.setBackgroundColor(getBusiness().primaryColor);

            // A null birthday offer hides the banner entirely. Otherwise its birthdayStatus
            // selects one of three looks and tap targets below.
            final Offer birthdayOffer = Offer.getBirthdayOffer(getBusiness());
            // Check for a birthday offer! If offer is there

            Section birthdaySection = null;
            // Takes the first section whose template_id equals "19"; this stays null when none
            // matches.
            for (Section section : getBusiness().sectionArray) {
                if (section.template_id.equals("19")) {
                    birthdaySection = section;
                    break;
                }

            }

            if (birthdayOffer == null) {
                birthdayLayout.setVisibility(View.GONE);
                
            } else {
                //birthday offer is there, now customize uses
                birthdayLayout.setVisibility(View.VISIBLE);
                if (birthdayOffer.birthdayStatus == Offer.BirthdayStatus.Inactive) {
                    birthdayTitleTextView.setTextColor(Color.WHITE);
                    birthdaySubTextView.setTextColor(Color.WHITE);
                    birthdayBottomTextView.setTextColor(Color.WHITE);
                    birthdayLayout.setBackgroundColor(getBusiness().primaryColor);
                    birthdayImageView.setColorFilter(Color.WHITE);


                    birthdayBottomTextView.setText("View other current offers \u25B6");
                    birthdayTitleTextView.setText("Free Birthday Reward");
                    // daysUntilBirthday is shown with " days to go!" appended.
                    birthdaySubTextView.setText(birthdayOffer.daysUntilBirthday + " days to go!");

                    // Copied to a final local because the anonymous listener can only capture
                    // effectively final variables, and birthdaySection was reassigned in the loop.
                    final Section pushSectionBirthday = birthdaySection;
                    birthdayLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pushSectionBirthday != null) {
                                ((MainFragmentActivity) getActivity()).pushToSectionFragment(pushSectionBirthday);
                            }
                        }
                    });


                } else if (birthdayOffer.birthdayStatus == Offer.BirthdayStatus.Active) {                    //an Active offer
                    birthdayTitleTextView.setTextColor(Color.WHITE);
                    birthdaySubTextView.setTextColor(Color.WHITE);
                    birthdayBottomTextView.setTextColor(Color.WHITE);
                    birthdayLayout.setBackgroundColor(getBusiness().primaryColor);
                    birthdayImageView.setColorFilter(Color.WHITE);


                    birthdayBottomTextView.setText("View your offer \u25B6");
                    birthdayTitleTextView.setText("Happy Birthday!");
                    birthdaySubTextView.setText("Redeem your FREE reward today!");

                    birthdayLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail screen for this birthday offer under the current
                            // section.
                            UniversalMethods.pushToFragment(getActivity(), OffersDetailFragment.newInstance(currentSection, false, birthdayOffer)) ;
                        }
                    });


                } else {
                    // Any status other than Inactive or Active gets the grey sign-up look, which
                    // leads to BirthdaySignUpFragment.
                    birthdayTitleTextView.setTextColor(Color.BLACK);
                    birthdaySubTextView.setTextColor(Color.BLACK);
                    birthdayBottomTextView.setTextColor(Color.BLACK);
                    birthdayLayout.setBackgroundColor(Color.LTGRAY);
                    birthdayImageView.setColorFilter(Color.BLACK);

                    birthdayBottomTextView.setText("Get started \u25B6");
                    birthdayTitleTextView.setText("Free Birthday Reward");
                    birthdaySubTextView.setText("You haven't signed up for Birthday rewards yet.");


                    birthdayLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UniversalMethods.pushToFragment(getActivity(), new BirthdaySignUpFragment());
                        }
                    });

                }
            }

            Section punchCardSignUp = null;

            // Takes the first section with template_id "22"; it supplies the punch-card button's
            // label and tap target.
            for (Section section : getBusiness().sectionArray) {
                if (section.template_id.equals("22")) {
                    punchCardSignUp = section;
                    break;
                }
            }


            Section notificationSection = null;

            // Takes the first section with template_id "26"; it decides whether the notification
            // button is shown and where it leads.
            for (Section section : getBusiness().sectionArray) {
                if (section.template_id.equals("26")) {
                    notificationSection = section;
                    break;
                }
            }

            // Without a matching section the button keeps the text from the layout.
            if (punchCardSignUp != null) {
                punchCardButton.setText("Sign up for " + punchCardSignUp.name);
            }

            // Final copies are made so the anonymous listeners can capture the sections; each
            // listener does nothing when its section is null.
            final Section pushSectionNotification = notificationSection;
            notificationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pushSectionNotification != null) {
                        ((MainFragmentActivity) getActivity()).pushToSectionFragment(pushSectionNotification);
                    }
                }
            });

            final Section pushSection = punchCardSignUp;
            punchCardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pushSection != null) {
                        ((MainFragmentActivity) getActivity()).pushToSectionFragment(pushSection);
                    }
                }
            });

            punchCardTextView.setTextColor(getBusiness().primaryColor);
            offerTextView.setTextColor(getBusiness().primaryColor);
            dailyOfferTextView.setTextColor(getBusiness().primaryColor);
            newsTextView.setTextColor(getBusiness().primaryColor);
            eventsTextView.setTextColor(getBusiness().primaryColor);
            customButtonTextView.setTextColor(getBusiness().primaryColor);

            // A non-empty list shows the daily pager with a title built from the current weekday,
            // for example "MONDAY'S SPECIALS".
            todaysOffers = Offer.getTodaysOffers(getBusiness());
            //customize the Daily offers pager
            if (todaysOffers.size() > 0) {
                view.findViewById(R.id.dailyOfferPagerHolder).setVisibility(View.VISIBLE);
                long unixTime = System.currentTimeMillis();
                // Milliseconds are converted to seconds because the date helper takes a seconds
                // string; "EEEE" gives the full weekday name.
                String dayOfWeek = UniversalMethods.getDateStringWithSecondsString("" + TimeUnit.MILLISECONDS.toSeconds(unixTime), "EEEE");
                dailyOfferTextView.setText(dayOfWeek.toUpperCase() + "'S SPECIALS");
            } else {
                view.findViewById(R.id.dailyOfferPagerHolder).setVisibility(View.GONE);
            }

            everyDayOffers = Offer.getEveryDayOffers(getBusiness());
            // The holder stays visible when only a birthday offer exists, but the pager inside it
            // is hidden because there are no everyday pages.
            if (everyDayOffers.size() > 0 || birthdayOffer != null) {
                view.findViewById(R.id.offerPagerHolder).setVisibility(View.VISIBLE);
                if (everyDayOffers.size() > 0) {
                    view.findViewById(R.id.offerPagerView).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.offerPagerView).setVisibility(View.GONE);
                }

            } else {
                view.findViewById(R.id.offerPagerHolder).setVisibility(View.GONE);
            }

            // newsPager customization here ...
            if (newsFeedItems.size() > 0) {
                // Uses the full feed size, not the homePostsCount cap.
                view.findViewById(R.id.newsPagerHolder).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.newsPagerHolder).setVisibility(View.GONE);
            }

            if (getBusiness().eventItems.size() > 0) {
                view.findViewById(R.id.eventsPagerHolder).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.eventsPagerHolder).setVisibility(View.GONE);
            }

            // logged-in users see the punch cards, everyone else the sign-up button
            if (getBusiness().punchCards.size() > 0) {
                // A missing or empty stored loginID counts as logged out. Logged-out users see the
                // sign-up button only when a sign-up section exists, and never the pager;
                // otherwise the button layout keeps its earlier visibility. Logged-in users see
                // the pager and not the button.
                if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") == null || UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() <= 0) {
                    if (punchCardSignUp != null) {
                        view.findViewById(R.id.punchCardButtonLayout).setVisibility(View.VISIBLE);
                    }
                    view.findViewById(R.id.punchCardPagerHolder).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.punchCardButtonLayout).setVisibility(View.GONE);
                    view.findViewById(R.id.punchCardPagerHolder).setVisibility(View.VISIBLE);
                }
            } else {
                // With no punch cards at all, both the pager and the button are hidden.
                view.findViewById(R.id.punchCardPagerHolder).setVisibility(View.GONE);
                view.findViewById(R.id.punchCardButtonLayout).setVisibility(View.GONE);
            }


            if (notificationSection != null){
                view.findViewById(R.id.notificationButtonLayout).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.notificationButtonLayout).setVisibility(View.GONE);
            }


            // The holder is cleared first so repeated loadPage calls do not stack duplicate
            // buttons. Buttons alternate between primaryColor and primaryColor passed through
            // manipulateColor with 0.8, starting with the plain color.
            if (getBusiness().customHomeButtonArray.size() >0){
                view.findViewById(R.id.customButtonSectionHolder).setVisibility(View.VISIBLE);
                try {
                    LinearLayout customButtonHolder = (LinearLayout) view.findViewById(R.id.customButtonHolder);

                    customButtonHolder.removeAllViews();
                    Boolean alternate = false;
                    for (final CustomHomeButton customHomeButton : getBusiness().customHomeButtonArray) {
                        // An exception while building one button skips only that button. Because
                        // the alternate flag is flipped after addView, a skipped button does not
                        // break the color alternation.
                        try {

                            LinearLayout customButtonHomeItem = (LinearLayout) View.inflate(getActivity(), R.layout.custom_button_item, null);

                            TextView buttonTextView = (TextView) customButtonHomeItem.findViewById(R.id.buttonTextView);
                            buttonTextView.setText(customHomeButton.title);
                            if (alternate){
                                buttonTextView.setBackgroundColor(UniversalMethods.manipulateColor(getBusiness().primaryColor,0.8f));
                            } else {
                                buttonTextView.setBackgroundColor(getBusiness().primaryColor);
                            }
                            customButtonHomeItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The target section is looked up at tap time by matching
                                    // section_id to theId, so it uses the current sectionArray;
                                    // nothing happens when no section matches.
                                    Section section = null;
                                    for (Section sections : getBusiness().sectionArray) {
                                        if (sections.theId.equals(customHomeButton.section_id)){
                                            section = sections;
                                            break;
                                        }
                                    }
                                    if (section != null){
                                        ((MainFragmentActivity) getActivity()).pushToSectionFragment(section);
                                    }

                                }
                            });
                            customButtonHolder.addView(customButtonHomeItem);
                            alternate = !alternate;
                        } catch (Exception ex){

                        }
                    }

                } catch (Exception e) {

                }

            } else {
                view.findViewById(R.id.customButtonSectionHolder).setVisibility(View.GONE);
            }

            // Runs after all three shared lists are replaced, so every pager and the list rebuild
            // from the new data.
            punchCardPagerAdapter.notifyDataSetChanged();
            newsPagerAdapter.notifyDataSetChanged();
            offerPagerAdapter.notifyDataSetChanged();
            dailyOfferPagerAdapter.notifyDataSetChanged();
            eventsPagerAdapter.notifyDataSetChanged();
            listViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {        // detach receivers
        // Stores whatever the detach helper returns, mirroring how the receivers were attached in
        // onCreateView.
        this.successMessageReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), this.successMessageReceiver);
        this.failureMessageReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), this.failureMessageReceiver);

        super.onDetach();
    }

    /**
     * Treats the large and xlarge screen-size buckets as tablets by masking the size bits of
     * screenLayout and comparing them against SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
