/*
 * An AsyncTask that sends TRANSFER with the shared transferRequest fields. Back on the UI thread
 * it drops the progress dialog, clears transactionInProgress and shows the answer's last field in
 * an alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.io.IOException;

/** Performs the confirmed transfer on the server and shows its answer. */
final class MoneyTransferTask extends AsyncTask {

	final MoneyTransferConfirmationFragment fragment;

	MoneyTransferTask(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object args[]) {
		MoneyTransferActivity.TransferRequest request = MoneyTransferActivity.transferRequest;
		try {
			return MoneyTransferActivity.request(fragment.context, "TRANSFER", request.countryId, request.transactionType,
					request.accountType, request.transactionNumber, request.amount, request.notificationNumber).get(0);
		} catch (IOException e) {
			// A connection error returns null, so onPostExecute shows no alert; the posted
			// ConnectionClosedRunnable runs on the fragment's handler instead.
			fragment.handler.post(new ConnectionClosedRunnable(this));
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (MoneyTransferConfirmationFragment.progressDialog != null) {
			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			MoneyTransferConfirmationFragment.progressDialog = null;
		}
		MoneyTransferActivity.transactionInProgress = false;
		if (result != null) {
			String[] answer = (String[]) result;
			// Only an OK answer's button returns to the form through BackClickListener; after an
			// error the button just closes the alert and the confirmation page stays.
			new AlertDialog.Builder(fragment.context).setMessage(answer[answer.length - 1])
					.setPositiveButton(android.R.string.ok, "OK".equals(answer[0]) ? new BackClickListener(fragment) : null)
					.show();
		}
	}
}
