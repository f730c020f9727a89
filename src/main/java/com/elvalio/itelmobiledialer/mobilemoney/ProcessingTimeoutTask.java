/*
 * Runs one minute after a correct password. If the static progress dialog is non-null, it
 * dismisses the dialog, tells the user to check the status later and clears the
 * transfer-in-progress flag.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class ProcessingTimeoutTask implements Runnable {
	
	final ConfirmPasswordClickListener passwordListener;

    ProcessingTimeoutTask(ConfirmPasswordClickListener passwordListener) {
    	this.passwordListener = passwordListener;
	}

	@Override
	public void run() {
        if(MoneyTransferConfirmationFragment.progressDialog != null) {
        	MoneyTransferConfirmationFragment.progressDialog.dismiss();
        	Toast.makeText(passwordListener.fragment.context, R.string.your_transaction_is_processing_check_status_later, Toast.LENGTH_LONG).show();
        	MoneyTransferActivity.transactionInProgress = false;
        }
	}
}
