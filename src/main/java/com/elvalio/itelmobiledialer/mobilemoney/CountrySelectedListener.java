/*
 * Maps the spinner position to the shared countryList entry and asks for new lists only when the
 * country id changes.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/** A newly chosen country asks the server for its transaction types and accounts. */
final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment fragment;

	CountrySelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (position >= MoneyTransferActivity.countryList.size()) {
			return; // the list is still empty
		}
		int countryId = ((Country) MoneyTransferActivity.countryList.get(position)).getId();
		// Choosing the country that is already set sends no new request; requestLists runs only
		// after countryId has changed.
		if (countryId != fragment.countryId) {
			fragment.countryId = countryId;
			fragment.requestLists();
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
