/*
 * Builds a TabHost with three tabs, each starting an activity named by its class name, and offers
 * two methods that its child screens reach through getParent(). handleCallLogEntry turns a number
 * into a local broadcast for the dialer, and onChildBackPressed passes an unused back press up to
 * this activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The launcher: a tab for each of the call log, the phone book and the messages. The tabs' screens
 * reach it through getParent().
 */
public class RootActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "calllog", R.string.tab_call_log, "com.elvalio.itelmobiledialer.calllog.CallLogActivity");
        addTab(tabHost, "phonebook", R.string.tab_phone_book, "com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity");
        addTab(tabHost, "messages", R.string.tab_messages, "com.elvalio.itelmobiledialer.ims.IMSFragmentActivity");
    }

    private void addTab(TabHost tabHost, String tag, int label, String activity) {
        // The label comes from a string resource and the content from an explicit intent built
        // from the class name, so a wrong name is not caught at compile time.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
                .setContent(new Intent().setClassName(this, activity)));
    }

    /** Starts a call to the number, as the contact screen's call button does. */
    public void handleCallLogEntry(String number) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("startcall", number);
        // LocalBroadcastManager delivers only to receivers registered with it in this process,
        // here on the action dialerguiintent with the number under startcall.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** A back press a tab's screen did not use leaves the app, as Back would. */
    public void onChildBackPressed() {
        onBackPressed();
    }
}
