/*
 * Lists the stored top-ups and asks the shared session for the status of the pending ones. When
 * that answer arrives, the session's reader thread calls back through this screen's handler.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The kept top-ups by day; the pending ones are asked about at the server. Run on the UI thread,
 * it reloads the list.
 */
public class TopUpLogReportActivity extends Activity implements Runnable {
	TopUpSession session;
	Handler handler;
	long[] selectedIds;
	TopUpLogAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_up_log_report);
		session = TopUpSession.getInstance(this);
		handler = new Handler();
		// Every answer dismisses this static dialog, so the dialog that gets closed is the one
		// owned by this screen.
		TopUpSession.progressDialog = new ProgressDialog(this);
		session.logScreen = this;
		adapter = new TopUpLogAdapter(this, "_id");
		((ListView) findViewById(R.id.top_up_log)).setAdapter(adapter);
		// Fills the list from the database at once, before a status answer can change any row.
		run();
		selectedIds = ContactDatabase.getInstance(this).getPendingTopUpIds();
		new LoadTopUpLogTask(this).execute("");
	}

	@Override
	protected void onDestroy() {
		// Clears the link only if a newer log screen has not already taken it over.
		if (session.logScreen == this) {
			session.logScreen = null;
		}
		super.onDestroy();
	}

	@Override
	public void run() {
		adapter.setCursor(ContactDatabase.getInstance(this).getTopUps());
	}
}
