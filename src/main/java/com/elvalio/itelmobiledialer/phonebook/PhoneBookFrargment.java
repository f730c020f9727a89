/*
 * Builds the phone book's tabbed pager: favourites first, subscribed numbers in the middle only
 * when SIPProvider's IM flag is set, contacts last. Three TextView tabs jump to fixed page indices
 * on click. A PhoneBookTabListener reports page changes to onPageSelected, which refreshes the
 * contacts or favourites page, but only when the activity's layout holds a showdetails_fragment.
 * The indices used in onClick and onPageSelected follow the order the list is built in
 * onCreateView, so that order must be kept.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, PhoneBookPageListener {
    View rootView;
    TextView favouritesTab;
    TextView subscribedNumbersTab;
    TextView contactsTab;
    private ViewPager viewPager;
    private PhoneBookPagerAdapter pagerAdapter;
    private FavouritesFragment favouritesFragment;
    private ContactsFragment contactsFragment;
    private SubscribedNumbersFragment subscribedFragment;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.phonebook_main, container, false);
        // Get the view pager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Create fragments
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // Create tabs
        favouritesFragment = new FavouritesFragment();
        contactsFragment = new ContactsFragment();

        // The tab fields bind to differently named ids: favouritesTab is all_tab and contactsTab
        // is favourites_tab, and onClick switches on these ids, so all_tab opens page 0 and
        // favourites_tab opens page 2.
        favouritesTab = (TextView) rootView.findViewById(R.id.all_tab);
        subscribedNumbersTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
        contactsTab = (TextView) rootView.findViewById(R.id.favourites_tab);

        fragments.add(favouritesFragment);
        // With IM set there are three pages (0 favourites, 1 subscribed, 2 contacts); without it
        // the subscribed tab is hidden and there are two (0 favourites, 1 contacts).
        if (SIPProvider.getInstance().IM) {
            subscribedFragment = new SubscribedNumbersFragment();
            fragments.add(subscribedFragment);
        } else {
            subscribedNumbersTab.setVisibility(View.GONE);
        }
        // Contacts is added last so onPageSelected can reach it at getCount() - 1 whatever the
        // page count.
        fragments.add(contactsFragment);

        // Instantiate the pager adapter
        pagerAdapter = new PhoneBookPagerAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Select the first tab
        viewPager.setCurrentItem(0);
        //Set Tab Listeners here
        favouritesTab.setOnClickListener(this);
        subscribedNumbersTab.setOnClickListener(this);
        contactsTab.setOnClickListener(this);
        // Marks favouritesTab as selected at creation, to match setCurrentItem(0).
        favouritesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        favouritesTab.setTextColor(getResources().getColor(R.color.white));
        // Is given this fragment, which implements PhoneBookPageListener and receives the page
        // changes in onPageSelected.
        viewPager.setOnPageChangeListener(new PhoneBookTabListener(this));

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public final void onPageSelected(int pageToShow) {
        ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.showdetails_fragment);
        // Refreshes run only when a showdetails_fragment is in the layout. The page indices here
        // depend on the order built in onCreateView: contacts is the last page.
        if (showDetailsFragment != null) {
            // Page 1 refreshes contacts and page 2 refreshes favourites; for example, with IM set,
            // moving to page 2 refreshes the favourites page at index 0.
            if (pageToShow == 1) {
                Log.d("Jdoe", "From Contact View");
                // Gets the fragment at the last pager position from the adapter and casts it; this
                // holds only while contacts stays the last page.
                ContactsFragment contactsFrag = (ContactsFragment) pagerAdapter.instantiateItem(viewPager, pagerAdapter.getCount() - 1);
                contactsFrag.refreshContacts();
            } else if (pageToShow == 2) {
                Log.d("Jdoe", "From Show Fav");
                FavouritesFragment favFrag = (FavouritesFragment) pagerAdapter.instantiateItem(viewPager, 0);
                favFrag.refreshFavourites();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.v("Tab id", v.getId() + "");
        // Each case maps a tab id to a fixed page index; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.all_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.subscribed_numbers_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.favourites_tab:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
}
