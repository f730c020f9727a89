/*
 * Reads the chosen country, operator and service indexes and the mobile number from its intent. It
 * looks the names up in the shared TopUpSession lists and fills the top_up_details string with
 * them and the session's last response message. The confirm button is wired to a
 * TopUpActivityController.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Shows the chosen top-up and its quote; confirming performs it and shows the server's result.
 */
public class ConfirmTopUpActivity extends Activity {
	TopUpSession session;
	Handler handler;
	Context context;
	int operatorIndex;
	TopUpActivityController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_top_up);
		session = TopUpSession.getInstance(this);
		handler = new Handler();
		context = this;
		// The static dialog is replaced on every create, so it belongs to the latest top-up screen
		// created.
		TopUpSession.progressDialog = new ProgressDialog(this);
		Intent intent = getIntent();
		// Missing index extras fall back to 0, the first entry of each list.
		operatorIndex = intent.getIntExtra("opeartor_index", 0);
		((TextView) findViewById(R.id.top_up_details)).setText(getString(R.string.top_up_details,
				intent.getStringExtra("mobile"),
				session.countries.items.get(intent.getIntExtra("country_index", 0)).getName(),
				session.operators.items.get(operatorIndex).getName(),
				session.services.items.get(intent.getIntExtra("service_index", 0)).getName(),
				session.response.message));
		controller = new TopUpActivityController(this);
		findViewById(R.id.confirm).setOnClickListener(controller);
	}
}
