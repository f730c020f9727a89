/*
 * Hosts the phone book and routes contact details and back presses through the support fragment
 * manager. When the layout has fragment_container, onCreate adds a PhoneBookFrargment there on
 * first creation; otherwise it hides the title and adds nothing. showDetails either refills a
 * ShowDetailsFragment declared with id showdetails_fragment or swaps a new one into the container.
 * Back presses first close the visible options panel, then pop the details, and otherwise go to
 * the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

public class PhoneBookContainerActivity extends FragmentActivity implements ShowDetailsListener {
    /**
     * Assigned only in onCreate when there is no saved state, so it stays null after a restore.
     */
    private PhoneBookFrargment phoneBookFragment;

    @Override
    public final void showDetails(Bundle details) {
        // Found by id only when the layout itself declares the details fragment; then it is
        // refilled in place.
        ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment)
                getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if (showDetailsFragment != null) {
            showDetailsFragment.showDetails(details);
        } else {
            ShowDetailsFragment newFragment = new ShowDetailsFragment();
            newFragment.setArguments(details);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag is how the back handlers find a details fragment added here, since it does
            // not carry the showdetails_fragment id.
            transaction.replace(R.id.fragment_container, newFragment, "showDetailsFragment");
            // The back-stack entry lets super.onBackPressed return to the phone book list.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Same lookup as onBackPressed, but when no details fragment or options layout is found it
     * does nothing instead of deferring to the parent.
     */
    public final void handleBackPress() {
        Fragment detailsFragment = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if (detailsFragment == null) {
            detailsFragment = getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
        }

        if (detailsFragment != null) {
            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView phones = (ListView) findViewById(R.id.phoneno);
            if (optionsLayout != null) {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    phones.setClickable(true);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    // a simple click on back button. someone wants to go back
    public void onBackPressed() {
        Fragment detailsFragment = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if (detailsFragment == null) {
            detailsFragment = getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
        }

        if (detailsFragment != null) {
            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView phones = (ListView) findViewById(R.id.phoneno);
            if (optionsLayout != null) {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    // The first back press only hides the call/SMS/IMS panel and makes the number
                    // list clickable again.
                    optionsLayout.setVisibility(View.GONE);
                    phones.setClickable(true);
                } else {
                    super.onBackPressed();
                }
                return;
            }
        }
        ((RootActivity) getParent()).onChildBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_container);

        // Only layouts that contain fragment_container get the phone book fragment added.
        boolean isDualPane = findViewById(R.id.fragment_container) != null;
        if (!isDualPane) {
            findViewById(R.id.title).setVisibility(View.GONE);
            return;
        }

        if (savedInstanceState == null) {
            // Only add the fragment when not being restored from a previous state,
            // or else we could end up with overlapping fragments.
            phoneBookFragment = new PhoneBookFrargment();
            phoneBookFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phoneBookFragment).commit();
        }
    }
}
