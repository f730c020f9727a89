/*
 * Works out from the subscribed tab's visibility which position holds the contacts page. It then
 * paints each of the three tabs as selected or not and forwards the position to
 * PhoneBookFrargment.onPageSelected.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Highlights the tab of the page the pager shows and tells the phone book which page that is.
 * The tabs are in page order; the subscribed numbers tab counts only while it is shown.
 */
final class PhoneBookTabListener implements ViewPager.OnPageChangeListener {
    final PhoneBookFrargment fragment;

    PhoneBookTabListener(PhoneBookFrargment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int position) {
        boolean withSubscribed = fragment.subscribedNumbersTab.getVisibility() == View.VISIBLE;
        // With the subscribed tab shown, the pages are favourites 0, subscribed 1 and contacts 2;
        // with it hidden, contacts moves to 1. So position 1 selects contacts only when the
        // subscribed tab is hidden.
        int contactsPage = withSubscribed ? 2 : 1;
        setTab(fragment.favouritesTab, position == 0, R.drawable.viewpager_tab_background_left,
                R.drawable.viewpager_tab_background_left_selected);
        // A hidden subscribed tab is always painted unselected, whatever the position.
        setTab(fragment.subscribedNumbersTab, withSubscribed && position == 1,
                R.drawable.viewpager_tab_background_middle, R.drawable.viewpager_tab_background_middle_selected);
        setTab(fragment.contactsTab, position == contactsPage, R.drawable.viewpager_tab_background_right,
                R.drawable.viewpager_tab_background_right_selected);
        // Forwarded after the tabs are painted, so the fragment sees the new highlight already in
        // place.
        fragment.onPageSelected(position);
    }

    private void setTab(TextView tab, boolean selected, int background, int selectedBackground) {
        tab.setBackgroundResource(selected ? selectedBackground : background);
        // Background and text colour are set together from the same flag, so a tab is never half
        // highlighted.
        tab.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.black));
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
