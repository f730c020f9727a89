/*
 * Opens the top-up session when the screen starts. It always reconnects, drops every cached list
 * and response, and sends the login request; if no connection is made, it shows a toast through
 * the handler and closes the activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class LoadTopUpDataTask extends AsyncTask {
	LoadTopUpDataTask(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	final MobileTopUpActivity activity;

	@Override
	protected final Object doInBackground(Object args[]) {
		activity.session.connect();
		// These are cleared before login so that no data from an earlier session is reused.
		activity.session.countries = null;
		activity.session.operators = null;
		activity.session.response = null;
		activity.session.services = null;
		if (activity.session.isConnected()) {
			TopUpResponseHandler.takeLogin(activity.session.getSessionId(), TopUpSession.DELIMITER);
		}
		else {
			TopUpSession.progressDialog.dismiss();
			activity.handler.post(new TopUpDataFailedToast(this));
			activity.finish();
		}
		
		return null;
	}
	
	@Override
	protected final void onPreExecute() {
		TopUpSession.progressDialog.dismiss();
		// Cancelling this dialog runs LoadingCancelListener, which closes the activity.
		TopUpSession.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), false, true, new LoadingCancelListener(this));
		TopUpSession.progressDialog.setCancelable(true);
	}
}
