/*
 * Hosts three call-log pages in a ViewPager: all calls, missed and outgoing. Three tab labels jump
 * to a page, and a delete button toggles edit mode on the current page. After a recreate, pages
 * are reused from the fragment manager by the tag FragmentPagerAdapter gave them, so the fields
 * point at the fragments actually on screen. A CallLogTabChangeListener follows page changes and
 * is called once by hand for the first page.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The call-log tab: all, missed and outgoing calls on three pages, with a tab label for each and
 * a delete button that toggles the current page's edit mode.
 */
public class CallLogActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The three tab labels. Each click moves the pager to the matching page.
     */
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    CallLogFragment allCallsFragment;
    CallLogTypeFragment missedCallsFragment;
    CallLogTypeFragment outgoingCallsFragment;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        leftTab = (TextView) findViewById(R.id.left_tab);
        middleTab = (TextView) findViewById(R.id.middle_tab);
        rightTab = (TextView) findViewById(R.id.right_tab);
        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        findViewById(R.id.delete_call_log).setOnClickListener(this);
        // getItem returns these fields, so they must be filled before setAdapter lets the pager
        // ask for a page.
        allCallsFragment = (CallLogFragment) page(0, new CallLogFragment());
        // Type codes as the adapters read them: 2 missed, 0 outgoing.
        missedCallsFragment = (CallLogTypeFragment) page(1, typedPage(2));
        outgoingCallsFragment = (CallLogTypeFragment) page(2, typedPage(0));
        viewPager = (ViewPager) findViewById(R.id.call_log_pager);
        // A limit of 2 on either side of the current page keeps all three pages alive together, so
        // the delete button's target fragment is already created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? allCallsFragment : position == 1 ? missedCallsFragment : outgoingCallsFragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Built before the pager has changed page, so the first tab state comes only from the
        // manual call below.
        CallLogTabChangeListener tabChangeListener = new CallLogTabChangeListener(this);
        viewPager.setOnPageChangeListener(tabChangeListener);
        // Setting a page-change listener does not fire it for the page already showing, so it is
        // called for page 0 here.
        tabChangeListener.onPageSelected(0);
    }

    /** The page the fragment manager kept when the screen was made again (under the pager's tag), else the new one. */
    private Fragment page(int position, Fragment fresh) {
        // The tag FragmentPagerAdapter uses is "android:switcher:" + pager id + ":" + position.
        // The pager therefore finds the same kept fragment, and no duplicate page is added.
        Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.call_log_pager + ":" + position);
        return kept != null ? kept : fresh;
    }

    /** A page listing the calls of one type, which it reads from its "type" argument. */
    private static CallLogTypeFragment typedPage(int type) {
        // The arguments Bundle survives recreation, so a kept page still knows its type.
        CallLogTypeFragment fragment = new CallLogTypeFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.left_tab:
            viewPager.setCurrentItem(0);
            break;
        case R.id.middle_tab:
            viewPager.setCurrentItem(1);
            break;
        case R.id.right_tab:
            viewPager.setCurrentItem(2);
            break;
        case R.id.delete_call_log:
            // The current page picks the fragment: 0 is all calls, 1 is missed, and anything else
            // is outgoing.
            if (viewPager.getCurrentItem() == 0)
                allCallsFragment.toggleEditMode();
            else if (viewPager.getCurrentItem() == 1)
                missedCallsFragment.toggleEditMode();
            else
                outgoingCallsFragment.toggleEditMode();
            break;
        default:
            break;
        }
    }
}
