/*
 * Acts as both a view click listener and a dialog button listener; either way it pops the top
 * fragment, the confirmation page, off the activity's back stack.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;
import android.view.View;

/** Back (and closing the transfer's answer) returns to the transfer form. */
final class BackClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	BackClickListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog can be answered after the fragment has left its activity, when getActivity
		// returns null; nothing is popped then.
		if (fragment.getActivity() != null) {
			fragment.getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
