/*
 * Undoes FragmentPhoneAdapter.onClick. It finds the options layout and the R.id.phoneno view in
 * the fragment's current view, hides the first and makes the second clickable again.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Hears the dialer bring up its dial pad (com.elvalio.dialer.dialpad_intent_filter): the contact
 * details fragment closes its options panel, as a back press would.
 */
final class FragmentDialerReceiver extends BroadcastReceiver {
    final ShowDetailsFragment fragment;

    FragmentDialerReceiver(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fragment's view must exist when the broadcast arrives, because both views are found
        // through getView.
        fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.GONE);
        fragment.getView().findViewById(R.id.phoneno).setClickable(true);
    }
}
