/*
 * Bridges an AdapterView of transaction types to MoneyTransferInputFragment. The selected position
 * indexes the fragment's transactionTypeNames, and that name decides which accounts the fragment
 * shows.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/** A chosen transaction type lists its accounts. */
final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment fragment;

	TransactionTypeSelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		fragment.showAccountsForTransactionType((String) fragment.transactionTypeNames.get(position));
	}

	/**
	 * Losing the selection changes nothing, so the accounts already shown stay.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
