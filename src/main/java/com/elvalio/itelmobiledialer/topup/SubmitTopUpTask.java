/*
 * Sends the top-up order, connecting first if needed. It passes TopUpResponseHandler.submitTopUp
 * the session id, the chosen operator's id, the activity's context, the token from the last
 * response, and the country code followed by the end marker. When no connection is made, it closes
 * the wait dialog and posts SubmitTopUpFailedToast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class SubmitTopUpTask extends AsyncTask {
	SubmitTopUpTask(TopUpActivityController owner) {
		this.owner = owner;
	}
	
	final TopUpActivityController owner;

	@Override
	protected final Object doInBackground(Object args[]) {
		if (!owner.activity.session.isConnected()) {
			owner.activity.session.connect();
		}
		if (owner.activity.session.isConnected()) {
			// Needs session.operators, session.response and session.countries to be loaded, and
			// operatorIndex to lie inside the operator list; otherwise this call throws.
			TopUpResponseHandler.submitTopUp(owner.activity.session.getSessionId(),
					owner.activity.session.operators.items.get(owner.activity.operatorIndex).getId(),
					owner.activity.context,
					owner.activity.session.response.token,
					TopUpSession.DELIMITER,
					owner.activity.session.countries.countryCode + TopUpSession.DELIMITER + TopUpSession.END_MARKER);
		}
		else {
			TopUpSession.progressDialog.dismiss();
			owner.activity.handler.post(new SubmitTopUpFailedToast(this));
		}
		
		return null;
	}
	
	@Override
	protected final void onPreExecute() {
		TopUpSession.progressDialog.dismiss();
		TopUpSession.progressDialog = ProgressDialog.show(owner.activity, "", owner.activity.getString(R.string.please_wait));
		TopUpSession.progressDialog.setCancelable(true);
	}
}
