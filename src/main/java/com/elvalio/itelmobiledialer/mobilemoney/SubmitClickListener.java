/*
 * Submit button of the transfer form. It copies the two number fields into the fragment, has
 * saveTransferRequest fill the shared request, shows an indeterminate progress dialog and starts
 * QuoteTask. QuoteTask sends QUOTE with the same six fields that TRANSFER sends later. On the UI
 * thread it either shows an error toast or stores the quote and opens the confirmation page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.IOException;

/** Sends the filled-in form for a quote; the quote opens the confirmation page. */
final class SubmitClickListener implements View.OnClickListener {

	final MoneyTransferInputFragment fragment;

	SubmitClickListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.transactionNumber = fragment.transactionNumberInput.getText().toString();
		fragment.notificationNumber = fragment.notificationInput.getText().toString();
		fragment.saveTransferRequest();
		FragmentActivity activity = fragment.getActivity();
		// The dialog is kept statically on MoneyTransferInputFragment so that QuoteTask, which
		// holds only the activity, can dismiss it.
		MoneyTransferInputFragment.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), true);
		new QuoteTask(activity).execute();
	}

	private static final class QuoteTask extends AsyncTask {

		private final FragmentActivity activity;

		QuoteTask(FragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		protected final Object doInBackground(Object args[]) {
			MoneyTransferActivity.TransferRequest request = MoneyTransferActivity.transferRequest;
			try {
				return MoneyTransferActivity.request(activity, "QUOTE", request.countryId, request.transactionType,
						request.accountType, request.transactionNumber, request.amount, request.notificationNumber).get(0);
			} catch (IOException e) {
				// A network error turns into null, which onPostExecute reports with the connection
				// toast.
				return null;
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			MoneyTransferInputFragment.progressDialog.dismiss();
			String[] answer = (String[]) result;
			if (answer == null) {
				Toast.makeText(activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
			}
			else if (!"OK".equals(answer[0])) {
				// An answer that does not start with OK shows its last field, the server's
				// message.
				Toast.makeText(activity, answer[answer.length - 1], Toast.LENGTH_LONG).show();
			}
			else if (!activity.isFinishing()) {
				// An OK quote is read as status, cost and message; fields 1 and 2 fill
				// transferResponse before the confirmation page is built.
				MoneyTransferActivity.transferResponse.cost = answer[1];
				MoneyTransferActivity.transferResponse.message = answer[2];
				// addToBackStack lets Back, and BackClickListener's popBackStack, return to the
				// filled form.
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.money_transfer_container, new MoneyTransferConfirmationFragment())
						.addToBackStack(null).commit();
			}
		}
	}
}
