/*
 * Keeps CallLogActivity's three tab labels in step with its ViewPager and leaves selection mode on
 * its call-log fragments while pages move. onPageSelected highlights one tab through background
 * drawable and text color; onPageScrollStateChanged calls exitEditMode on one of the activity's
 * fragments. The tab views and fragment fields are read straight from the activity, so they must
 * be set before the pager reports changes.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

final class CallLogTabChangeListener
    implements ViewPager.OnPageChangeListener
{

    final CallLogActivity activity;

    CallLogTabChangeListener(CallLogActivity calllogactivity)
    {
        activity = calllogactivity;
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Exactly one tab gets its _selected drawable and white text, the other two their plain
        // drawables and black text; e.g. position 1 highlights middleTab. Positions above 2 change
        // nothing.
        switch (position)
        {
        case 0:
            activity.leftTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_left_selected);
            activity.middleTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_middle);
            activity.rightTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_right);
            activity.leftTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.white));
            activity.middleTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.black));
            activity.rightTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.black));
            break;

        case 1:
            activity.leftTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_left);
            activity.middleTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_middle_selected);
            activity.rightTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_right);
            activity.leftTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.black));
            activity.middleTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.white));
            activity.rightTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.black));
            break;

        case 2:
            activity.leftTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_left);
            activity.middleTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_middle);
            activity.rightTab.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.viewpager_tab_background_right_selected);
            activity.leftTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.black));
            activity.middleTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.black));
            activity.rightTab.setTextColor(activity.getResources().getColor(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.color.white));
            break;

        default:
            break;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
        // Scroll state 0 goes to allCallsFragment, or to missedCallsFragment when allCallsFragment is
        // null. 1 and 2 go to missedCallsFragment and outgoingCallsFragment. Other states do
        // nothing.
        switch (state)
        {
        // These case values are ViewPager scroll states (0 idle, 1 dragging, 2 settling), not page
        // positions.
        case 0:
            if (activity.allCallsFragment != null)
            {
                activity.allCallsFragment.exitEditMode();
            } else
            {
                activity.missedCallsFragment.exitEditMode();
            }
            break;

        case 1:
            activity.missedCallsFragment.exitEditMode();
            break;

        case 2:
            activity.outgoingCallsFragment.exitEditMode();
            break;

        default:
            break;
        }
    }
}
