/*
 * Background task that makes sure the session is connected and then hands the next step to the UI
 * thread. On success it posts LoadCountryListRunnable; otherwise it posts
 * LoadCountryListFailedToast, which puts the screen back to step 0.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class LoadCountryListTask extends AsyncTask {
	LoadCountryListTask(CountryLoadClickListener listener) {
		this.listener = listener;
	}
	
	final CountryLoadClickListener listener;

	@Override
	protected final Object doInBackground(Object args[]) {
		// It connects only when needed, so an already open session is reused.
		if (!listener.activity.session.isConnected()) {			
			listener.activity.session.connect();
		}
		if (listener.activity.session.isConnected()) {
			listener.activity.handler.post(new LoadCountryListRunnable(this));
		}
		else {
			TopUpSession.progressDialog.dismiss();
			listener.activity.handler.post(new LoadCountryListFailedToast(this));
		}
		return null;
	}
	
	@Override
	protected final void onPreExecute() {
		// The shared dialog is dismissed without a null check, so it must already hold a dialog
		// when this runs.
		TopUpSession.progressDialog.dismiss();
		TopUpSession.progressDialog = ProgressDialog.show(listener.activity, "", listener.activity.getString(R.string.please_wait));
		TopUpSession.progressDialog.setCancelable(true);
	}
}
