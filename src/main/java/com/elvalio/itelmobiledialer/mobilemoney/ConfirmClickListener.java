/*
 * Clears the password field before showing the fragment's password dialog, so text from an earlier
 * attempt never reappears.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/** Confirm asks for the password before the transfer. */
final class ConfirmClickListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	ConfirmClickListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.passwordInput.setText("");
		fragment.passwordDialog.show();
	}
}
