/*
 * Receives the top-up broadcasts for the main top-up screen and turns each one into the next UI
 * step. Country and operator lists resume loading in the activity. An amount response either shows
 * the server's message or opens ConfirmTopUpActivity with the user's choices, and a failed login
 * closes the screen. Every broadcast first closes the shared wait dialog.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.Iterator;

final class TopUpBroadcastReceiver extends BroadcastReceiver {
	TopUpBroadcastReceiver(MobileTopUpActivity activity) {
		this.activity = activity;
	}
	
	final MobileTopUpActivity activity;
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d("MobileTopUpActivity", "BroadcastReceived for action  : " + intent.getAction());
		TopUpSession.progressDialog.dismiss();
		if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST")) {
			activity.resumeLoadCountryList();
		}
		else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST")) {
			activity.resumeLoadOperatorList();
		}
		else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT")) {
			// Any code other than "0" is treated as a refusal, and the response's message is shown
			// instead.
			if (!activity.session.response.code.equals("0")) {
				Toast.makeText(activity, activity.session.response.message, Toast.LENGTH_LONG).show();
			}
			else {
				Intent nextActivityIntent = new Intent(activity, ConfirmTopUpActivity.class);
				nextActivityIntent.putExtra("mobile", activity.mobileNumberInput.getText().toString());
				nextActivityIntent.putExtra("country_index", activity.countrySpinner.getSelectedItemPosition());
				
				// The operator index is found by matching the spinner's selected name against
				// session.operators. For example, with operators A, B and C and B selected, the
				// loop stops at 1; with no match, it ends equal to the list size.
				int operatorIndex = 0;
				Iterator<OperatorInfo> iterator = activity.session.operators.items.iterator();
				OperatorInfo operatorInfo;
				while (iterator.hasNext()) {
					operatorInfo = iterator.next();
					if (operatorInfo.getName().equals(activity.operatorSpinner.getSelectedItem().toString())) {
						break;
					}
					++operatorIndex;
				}
				
				// ConfirmTopUpActivity must read this exact key.
				nextActivityIntent.putExtra("opeartor_index", operatorIndex);
				nextActivityIntent.putExtra("service_index", activity.serviceSpinner.getSelectedItemPosition());
				activity.startActivityForResult(nextActivityIntent, 12322);
			}
		}
		else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED")) {
			Log.v("MobileTopUpActivity", "Login failed");
			Toast.makeText(context.getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
}
