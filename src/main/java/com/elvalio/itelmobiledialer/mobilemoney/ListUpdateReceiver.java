/*
 * Dispatches the money transfer form's three package broadcasts by action. A successful login
 * starts the list requests, and a country list refreshes the country spinner. A type list replaces
 * the fragment's type codes and per-type account lists before the spinners are redrawn.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Fills the transfer form's lists as the login and the server's lists arrive. */
final class ListUpdateReceiver extends BroadcastReceiver {

	final MoneyTransferInputFragment fragment;

	ListUpdateReceiver(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("login_success_action".equals(intent.getAction())) {
			fragment.requestLists();
		}
		else if ("counrty_list_action".equals(intent.getAction())) {
			fragment.refreshCountryList();
		}
		else if ("bank_list_action".equals(intent.getAction())) {
			// Both lists are replaced in place and keep matching indexes, so account list i
			// belongs to type code i.
			fragment.transactionTypeCodes.clear();
			fragment.transactionTypeCodes.addAll((ArrayList) intent.getSerializableExtra("transaction_types"));
			fragment.accountsByType.clear();
			fragment.accountsByType.addAll((ArrayList) intent.getSerializableExtra("accounts"));
			fragment.refreshTransactionTypes();
			// the type spinner may keep its position and not call its listener again
			if (fragment.transactionTypeCodes.size() > 0) {
				// Showing the first type's accounts directly covers the case where the spinner's
				// listener does not fire.
				fragment.showAccountsForTransactionType((String) fragment.transactionTypeCodes.get(0));
			}
		}
	}
}
