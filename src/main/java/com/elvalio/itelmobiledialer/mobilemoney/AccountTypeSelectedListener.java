/*
 * Selection listener of the account spinner with two empty callbacks: picking or clearing an
 * account has no effect on its own.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/** The chosen account is read from its spinner when the form is submitted (saveTransferRequest). */
final class AccountTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment fragment;

	AccountTypeSelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
