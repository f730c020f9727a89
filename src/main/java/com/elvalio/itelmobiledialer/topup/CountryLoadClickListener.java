/*
 * Click handler that checks whether a country list is cached in the session. If one is, it moves
 * the screen to step 1, swaps the country progress indicator for the operator one and starts
 * LoadCountryListTask; if not, it asks the user to restart.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class CountryLoadClickListener implements View.OnClickListener {
	CountryLoadClickListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}
	
	final MobileTopUpActivity activity;

	@Override
	public final void onClick(View v) {
		// An empty item list counts as not loaded, the same as null.
		if (activity.session.countries != null && activity.session.countries.items.size() != 0) {
			activity.step = 1;
			activity.operatorSpinner.requestFocus();
			activity.countryProgress.setVisibility(View.GONE);
			activity.operatorProgress.setVisibility(View.VISIBLE);
			activity.progressView.setVisibility(View.VISIBLE);
			new LoadCountryListTask(this).execute("");
			// The country choice stays locked while the task runs; LoadCountryListFailedToast
			// unlocks it again if the task fails.
			activity.countrySpinner.setEnabled(false);
		}
		else {
			Toast.makeText(activity, R.string.country_not_loaded_please_restart, Toast.LENGTH_SHORT).show();
		}
	}
}
