/*
 * An AsyncTask started for the transfer form that sends one request through
 * MoneyTransferActivity.request on a worker thread. It turns the reply rows into data and passes
 * them on through package-restricted broadcasts, which ListUpdateReceiver handles. Any IOException
 * is returned as the result, so onPostExecute can show a toast for it on the UI thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks the server for the country list when there is none yet, else for the transaction types
 * and their accounts in the chosen country; the answers go out as counrty_list_action and
 * bank_list_action.
 */
final class ListRequestTask extends AsyncTask {

	final MoneyTransferInputFragment fragment;
	private final Context context;

	ListRequestTask(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
		// The application context is kept because the fragment's activity may be gone by the time
		// the task finishes; the constructor still needs the activity to be attached.
		context = fragment.getActivity().getApplicationContext();
	}

	@Override
	protected final Object doInBackground(Object args[]) {
		try {
			if (MoneyTransferActivity.countryList.isEmpty()) {
				ArrayList<String[]> answer = MoneyTransferActivity.request(context, "COUNTRIES");
				ArrayList countries = new ArrayList();
				// Row 0 is the status line, so country rows start at 1; a row split into "12" and
				// "Name" gives Country(12, "Name").
				for (int i = 1; i < answer.size(); i++) {
					countries.add(new Country(Integer.parseInt(answer.get(i)[0]), answer.get(i)[1]));
				}
				MoneyTransferActivity.countryList = countries;
				context.sendBroadcast(new Intent("counrty_list_action").setPackage(context.getPackageName()));
			}
			else if (fragment.countryId != 0) {
				ArrayList<String[]> answer = MoneyTransferActivity.request(context, "TYPES", "" + fragment.countryId);
				ArrayList<String> types = new ArrayList<String>();
				ArrayList<ArrayList<String>> accounts = new ArrayList<ArrayList<String>>();
				for (int i = 1; i < answer.size(); i++) {
					types.add(answer.get(i)[0]);
					// The second field is a comma-separated account list kept at its type's index:
					// fields "A" and "x,y" add type A with accounts [x, y].
					accounts.add(new ArrayList<String>(Arrays.asList(answer.get(i)[1].split(","))));
				}
				context.sendBroadcast(new Intent("bank_list_action").setPackage(context.getPackageName())
						.putExtra("transaction_types", types).putExtra("accounts", accounts));
			}
		} catch (IOException e) {
			return e;
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Any non-null result is the caught IOException, shown as a connection toast.
		if (result != null) {
			Toast.makeText(context, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
		}
	}
}
