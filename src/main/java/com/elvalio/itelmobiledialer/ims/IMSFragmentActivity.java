/*
 * Builds three tab labels and a ViewPager over a fixed array of pages: the history,
 * SubscribedNumbersFragment and PresenceStatusFragment. Tab taps move the pager, and the pager's
 * TabPageChangeListener updates the screen. The delete button puts the history page into edit
 * mode, and onMessagesDeleted restarts the history's loader once conversations are gone. leftPage
 * is set in onCreate, before any tab, delete or reload call can use it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.SubscribedNumbersFragment;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The messaging home, a tab of RootActivity: message history, IM contacts and presence status in a
 * ViewPager under three text tabs, with the delete button that toggles the history's edit mode.
 */
public class IMSFragmentActivity extends FragmentActivity implements View.OnClickListener {
    TextView leftTab, middleTab, rightTab;
    /** The pages TabPageChangeListener makes leave edit mode: both are the history. */
    IMSHistoryFragment leftPage, rightPage;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_fragment_activity);
        leftTab = (TextView) findViewById(R.id.leftTab);
        middleTab = (TextView) findViewById(R.id.middleTab);
        rightTab = (TextView) findViewById(R.id.rightTab);
        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        findViewById(R.id.delete_ims_log).setOnClickListener(this);

        leftPage = new IMSHistoryFragment();
        // rightPage points at the same history instance, so leaving edit mode for either page acts
        // on the one history page.
        rightPage = leftPage;
        // The pages are made once here. FragmentPagerAdapter calls getItem only for a page it has
        // not yet added, so the array's order fixes the tab indices 0, 1 and 2.
        final Fragment[] pages = {leftPage, new SubscribedNumbersFragment(), new PresenceStatusFragment()};
        viewPager = (ViewPager) findViewById(R.id.ims_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        TabPageChangeListener tabListener = new TabPageChangeListener(this);
        viewPager.setOnPageChangeListener(tabListener);
        // ViewPager reports no selection for its first page, so page 0 is marked selected by hand
        // to set up the tabs and the delete button.
        tabListener.onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftTab:
            viewPager.setCurrentItem(0);
            break;
        case R.id.middleTab:
            viewPager.setCurrentItem(1);
            break;
        case R.id.rightTab:
            viewPager.setCurrentItem(2);
            break;
        case R.id.delete_ims_log:
            // The delete button always acts on the history page, whichever tab is showing.
            leftPage.enterEditMode();
            break;
        }
    }

    /** The history and contacts pages show the delete button. */
    static void onTabSelected(IMSFragmentActivity activity) {
        activity.findViewById(R.id.delete_ims_log).setVisibility(View.VISIBLE);
    }

    /** The presence page has nothing to delete. */
    static void onLastTabSelected(IMSFragmentActivity activity) {
        activity.findViewById(R.id.delete_ims_log).setVisibility(View.GONE);
    }

    /** Reloads the history after conversations were deleted. */
    void onMessagesDeleted() {
        // Restarts loader 0 with leftPage as its callbacks, dropping the old result and loading
        // the history again.
        leftPage.getLoaderManager().restartLoader(0, null, leftPage);
    }
}
