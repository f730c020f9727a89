/*
 * Keeps the three tab labels of IMSFragmentActivity in step with its ViewPager. The selected
 * page's tab gets the selected background and white text, and the other two get plain backgrounds
 * and black text. Pages 0 and 1 then call the activity's onTabSelected, while page 2 calls
 * onLastTabSelected. Scroll state changes also make the activity's left or right page leave edit
 * mode. The activity's tab and page fields are read directly on each event.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final IMSFragmentActivity activity;

    TabPageChangeListener(IMSFragmentActivity activity) {
        this.activity = activity;
    }

    // Highlights the tab of the selected page
    @Override
    public final void onPageSelected(int position) {
        // Positions outside 0 to 2 change nothing.
        switch (position) {
        case 0:
            // Each case sets all three backgrounds and all three text colours, so no state from
            // the previously selected tab remains.
            activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
            activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            activity.leftTab.setTextColor(activity.getResources().getColor(
                    android.R.color.white));
            activity.middleTab.setTextColor(activity.getResources().getColor(
                    android.R.color.black));
            activity.rightTab.setTextColor(activity.getResources().getColor(
                    android.R.color.black));
            IMSFragmentActivity.onTabSelected(activity);
            break;
        case 1:
            activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
            activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
            activity.leftTab.setTextColor(activity.getResources().getColor(
                    android.R.color.black));
            activity.middleTab.setTextColor(activity.getResources().getColor(
                    android.R.color.white));
            activity.rightTab.setTextColor(activity.getResources().getColor(
                    android.R.color.black));
            IMSFragmentActivity.onTabSelected(activity);
            break;
        case 2:
            activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
            activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
            activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
            activity.leftTab.setTextColor(activity.getResources().getColor(
                    android.R.color.black));
            activity.middleTab.setTextColor(activity.getResources().getColor(
                    android.R.color.black));
            activity.rightTab.setTextColor(activity.getResources().getColor(
                    android.R.color.white));
            IMSFragmentActivity.onLastTabSelected(activity);
            break;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Idle makes leftPage leave edit mode and dragging does the same for rightPage; other
        // states do nothing. Both pages must be set on the activity before these calls arrive.
        switch (state) {
        case ViewPager.SCROLL_STATE_IDLE:
            activity.leftPage.exitEditMode();
            break;
        case ViewPager.SCROLL_STATE_DRAGGING:
            activity.rightPage.exitEditMode();
            break;
        }
    }
}
