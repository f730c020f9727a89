package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class LoadOperatorListTask extends AsyncTask {
	LoadOperatorListTask(OperatorButtonClickListener task) {
		this.task = task;
	}
	
	final OperatorButtonClickListener task;

	@Override
	protected final Object doInBackground(Object args[]) {
		if (!task.activity.session.isConnected()) {
			task.activity.session.connect();
		}
		if (task.activity.session.isConnected()) {
			// The index is reset to 0 before the operator runnable is posted, so no index from an
			// earlier list carries over.
			task.activity.operatorIndex = 0;
			task.activity.handler.post(new LoadOperatorRunnable(this));
		}
		else {
			// On failure the wait dialog is closed and the toast goes through the handler.
			TopUpSession.progressDialog.dismiss();
			task.activity.handler.post(new LoadOperatorFailedToast(this));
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
