/*
 * Handles the OK button of the password dialog by comparing the typed text with the "password"
 * value in the "MobileDialer" shared preferences. On a match it closes the dialog, shows a
 * progress dialog, sets the transfer-in-progress flag, arms a one-minute ProcessingTimeoutTask and
 * starts a MoneyTransferTask. On a mismatch it only shows a toast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class ConfirmPasswordClickListener implements View.OnClickListener {
	
	final MoneyTransferConfirmationFragment fragment;

    ConfirmPasswordClickListener(MoneyTransferConfirmationFragment fragment) {
    	this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		
		String password = fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString(
	            "password", "");

		if(fragment.passwordInput.getText().toString().equals(password) ) {
			fragment.passwordDialog.dismiss();
			// The dialog is kept in a static field so that ProcessingTimeoutTask can reach it and
			// dismiss it later.
			MoneyTransferConfirmationFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
			MoneyTransferConfirmationFragment.progressDialog.setMessage(fragment.getString(R.string.your_transaction_is_processing));
			MoneyTransferActivity.transactionInProgress = true;
			// The timeout is posted before the task starts, so the timer is already running while
			// the transfer is underway.
			fragment.handler.postDelayed(new ProcessingTimeoutTask(this), DateUtils.MINUTE_IN_MILLIS);
			(new MoneyTransferTask(fragment)).execute();
		}
		else {
			Toast.makeText(fragment.getActivity(), R.string.password_is_not_correct, Toast.LENGTH_LONG).show();
		}
	}
}
