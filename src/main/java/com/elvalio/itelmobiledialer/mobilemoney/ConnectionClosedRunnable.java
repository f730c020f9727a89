/*
 * Shows a short connection-closed toast on the activity of the fragment held by the given
 * MoneyTransferTask.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class ConnectionClosedRunnable implements Runnable {
	
	final MoneyTransferTask task;

    ConnectionClosedRunnable(MoneyTransferTask transferTask) {
    	task = transferTask;
	}

	@Override
	public void run() {
        Toast.makeText(task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}

}
