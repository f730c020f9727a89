/*
 * Click handler that checks the form input and, when operators have been loaded into the session,
 * starts LoadOperatorListTask. With no operator list it only shows a toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class OperatorButtonClickListener implements View.OnClickListener {
	OperatorButtonClickListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}
	
	final MobileTopUpActivity activity;

	@Override
	public final void onClick(View v) {
		// Invalid input stops here, with no message from this class.
		if (activity.checkInput()) {
			if (activity.session.operators == null) {
				Toast.makeText(activity, R.string.operator_not_loaded, Toast.LENGTH_SHORT).show();
			}
			else {
				new LoadOperatorListTask(this).execute("");
			}
		}
	}
}
