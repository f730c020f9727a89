/*
 * Reverses ContactPhoneAdapter.onClick on ShowDetailsActivity: it hides optionsLayout and makes
 * phoneNumberList clickable again, whatever the broadcast carries.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Hears the dialer bring up its dial pad (com.elvalio.dialer.dialpad_intent_filter): the contact
 * details close their options panel, as a back press would.
 */
final class DialerReceiver extends BroadcastReceiver {
    final ShowDetailsActivity activity;

    DialerReceiver(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // GONE rather than INVISIBLE, so the panel also gives up its layout space.
        activity.optionsLayout.setVisibility(View.GONE);
        activity.phoneNumberList.setClickable(true);
    }
}
