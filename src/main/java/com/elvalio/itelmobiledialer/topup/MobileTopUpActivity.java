/*
 * onCreate binds the views, points session.topUpScreen at this activity, registers a local
 * receiver for the country list, operator list, amount and login-failed actions, and starts
 * LoadTopUpDataTask. The two buttons start the country and operator steps. The resumeLoad methods
 * fill the spinners from the session's lists and hide the progress views, so spinner positions
 * index those same lists.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Mobile top-up: logs in to the top-up server, then the user picks a country, gets its operators,
 * picks operator and service, types the mobile number and gets the amount to confirm.
 */
public class MobileTopUpActivity extends Activity {
	TopUpSession session;
	Handler handler;
	// 0 while the country is chosen, 1 once its operators are asked for.
	int step;
	int operatorIndex;
	Spinner countrySpinner;
	Spinner operatorSpinner;
	Spinner serviceSpinner;
	EditText mobileNumberInput;
	View countryProgress;
	View operatorProgress;
	View progressView;
	private TopUpBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_top_up);
		session = TopUpSession.getInstance(this);
		handler = new Handler();
		// The shared progress dialog is replaced so that it belongs to this screen.
		TopUpSession.progressDialog = new ProgressDialog(this);
		session.topUpScreen = this;
		countrySpinner = (Spinner) findViewById(R.id.country);
		operatorSpinner = (Spinner) findViewById(R.id.operator);
		serviceSpinner = (Spinner) findViewById(R.id.service);
		mobileNumberInput = (EditText) findViewById(R.id.mobile_number);
		countryProgress = findViewById(R.id.country_progress);
		operatorProgress = findViewById(R.id.operator_progress);
		progressView = findViewById(R.id.progress);
		findViewById(R.id.load_operators).setOnClickListener(new CountryLoadClickListener(this));
		findViewById(R.id.get_amount).setOnClickListener(new OperatorButtonClickListener(this));
		receiver = new TopUpBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
		filter.addAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
		// LocalBroadcastManager delivers only within the app's process, and the receiver is
		// removed again in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		new LoadTopUpDataTask(this).execute("");
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Cleared only if no newer top-up screen has taken the slot since.
		if (session.topUpScreen == this) {
			session.topUpScreen = null;
		}
		super.onDestroy();
	}

	void resumeLoadCountryList() {
		// A new adapter resets the spinner's selection to the first entry, so an earlier choice is
		// not kept.
		countrySpinner.setAdapter(adapter(session.countries));
		countryProgress.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
	}

	void resumeLoadOperatorList() {
		operatorSpinner.setAdapter(adapter(session.operators));
		serviceSpinner.setAdapter(adapter(session.services));
		operatorProgress.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
	}

	/** A mobile number is digits (a leading + allowed), 6 to 15 of them. */
	boolean checkInput() {
		// The text is trimmed first, so ' 01234567 ' passes. '+123456' passes with six digits,
		// while '12345' (too few) and '012-3456' (a dash) fail.
		if (!mobileNumberInput.getText().toString().trim().matches("\\+?\\d{6,15}")) {
			Toast.makeText(this, R.string.invalid_mobile_number, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private ArrayAdapter<OperatorInfo> adapter(TopUpSession.InfoList list) {
		// ArrayAdapter uses the list object itself, not a copy, and OperatorInfo.toString supplies
		// each label.
		ArrayAdapter<OperatorInfo> adapter = new ArrayAdapter<OperatorInfo>(this, android.R.layout.simple_spinner_item, list.items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
