/*
 * Connects the session if it is closed and then posts LoadOperatorRunnable to the UI thread. If
 * the connection still fails, it dismisses the shared progress dialog and posts
 * LoadOperatorFailedToast instead.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class LoadOperatorListTask extends AsyncTask {
	LoadOperatorListTask(OperatorButtonClickListener listener) {
		this.listener = listener;
	}
	
	final OperatorButtonClickListener listener;

	@Override
	protected final Object doInBackground(Object args[]) {
		if (!listener.activity.session.isConnected()) {
			listener.activity.session.connect();
		}
		if (listener.activity.session.isConnected()) {
			// The operator selection restarts at the first entry before the runnable runs.
			listener.activity.operatorIndex = 0;
			listener.activity.handler.post(new LoadOperatorRunnable(this));
		}
		else {
			TopUpSession.progressDialog.dismiss();
			listener.activity.handler.post(new LoadOperatorFailedToast(this));
		}
		
		return null;
	}
	
	@Override
	protected final void onPreExecute() {
		// Dismisses the previous shared dialog before showing a fresh cancelable one, so only one
		// wait dialog is ever shown.
		TopUpSession.progressDialog.dismiss();
		TopUpSession.progressDialog = ProgressDialog.show(listener.activity, "", listener.activity.getString(R.string.please_wait));
		TopUpSession.progressDialog.setCancelable(true);
	}
}
