package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class LoadCountryListTask extends AsyncTask {
	LoadCountryListTask(CountryLoadClickListener task) {
		this.task = task;
	}
	
	final CountryLoadClickListener task;

	@Override
	protected final Object doInBackground(Object args[]) {
		// A live session is reused; a connect is attempted only when it is down.
		if (!task.activity.session.isConnected()) {			
			task.activity.session.connect();
		}
		if (task.activity.session.isConnected()) {
			// Once connected, the list is loaded by a runnable posted to the UI thread.
			task.activity.handler.post(new LoadCountryListRunnable(this));
		}
		else {
			// On failure the wait dialog is closed and the toast goes through the handler.
			TopUpSession.progressDialog.dismiss();
			task.activity.handler.post(new LoadCountryListFailedToast(this));
		}
		return null;
	}
	
	@Override
	protected final void onPreExecute() {
		TopUpSession.progressDialog.dismiss();
		TopUpSession.progressDialog = ProgressDialog.show(task.activity, "", task.activity.getString(R.string.please_wait));
		TopUpSession.progressDialog.setCancelable(true);
	}
}
