/*
 * Shows a read-only summary of the pending transfer, filled from the static request and response
 * objects on MoneyTransferActivity, and wires up the confirm button, the back button and a
 * password dialog. Country ids are turned back into names by a linear search of the shared country
 * list. passwordInput, passwordDialog, handler and context are package-visible so that
 * ConfirmPasswordClickListener and ProcessingTimeoutTask can use them. The static progressDialog
 * lets the timeout reach the dialog that is shown after a correct password.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

public final class MoneyTransferConfirmationFragment extends Fragment {
	
	private Button backButton;
	private Button confirmButton;
	private Button okButton;
	
	private TextView countryView;
	private TextView transactionTypeView;
	private TextView accountTypeView;
	private TextView transactionNumberView;
	private TextView amountView;
	private TextView costView;
	private TextView notificationNumberView;
	private TextView messageView;
	
	EditText passwordInput;
	Dialog passwordDialog;
	
	Handler handler;
	Context context;

	/**
	 * Because the field is static it outlives this fragment instance, and ProcessingTimeoutTask
	 * checks it for null before dismissing it.
	 */
	public static ProgressDialog progressDialog;

	private static String findNameById(String id) {

		for (int i = 0; i < MoneyTransferActivity.countryList.size(); i++) {
	        // Ids are compared as strings by prefixing getId() with an empty string, so a country
	        // with id 5 matches "5". The method returns the first match, and when nothing matches
	        // it returns an empty string, which leaves the country label blank.
	        if((""+((Country) MoneyTransferActivity.countryList.get(i)).getId()).equals(id)) { //find country name from country id
	            return ((Country) MoneyTransferActivity.countryList.get(i)).getName();
	        }
	    }
		return "";
	}
	
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	

		View mainView = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);
		
		handler = new Handler();
		
		countryView = (TextView) mainView.
				findViewById(R.id.country_name);
		messageView = (TextView) mainView.
				findViewById(R.id.money_transfer_confirmation_message_holder);
		transactionTypeView = (TextView) mainView.
				findViewById(R.id.transaction_type);
		accountTypeView = (TextView) mainView.
				findViewById(R.id.account_type);
		transactionNumberView = (TextView) mainView.
				findViewById(R.id.transaction_number);
		amountView = (TextView) mainView.
				findViewById(R.id.amount);
		costView = (TextView) mainView.
				findViewById(R.id.cost);
		notificationNumberView = (TextView) mainView.
				findViewById(R.id.notification_number);
		
		confirmButton = (Button) mainView.
				findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		
		backButton = (Button) mainView.
				findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackClickListener(this));
		
		// The dialog is built here but not shown here; its OK button is wired to
		// ConfirmPasswordClickListener below.
		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);

        passwordDialog.setContentView(
        		getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));

        passwordInput = (EditText) passwordDialog.findViewById(R.id.confirmation_password);

        okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new ConfirmPasswordClickListener(this));
		
		// These reads need MoneyTransferActivity.transferRequest and transferResponse to be
		// non-null before this view is created.
		transactionTypeView.setText(MoneyTransferActivity.transferRequest.transactionType);
		accountTypeView.setText(MoneyTransferActivity.transferRequest.accountType);
		transactionNumberView.setText(MoneyTransferActivity.transferRequest.transactionNumber);
		amountView.setText(MoneyTransferActivity.transferRequest.amount);
		costView.setText(MoneyTransferActivity.transferResponse.cost);
		notificationNumberView.setText(MoneyTransferActivity.transferRequest.notificationNumber);
		messageView.setText(MoneyTransferActivity.transferResponse.message);
		countryView.setText(findNameById(MoneyTransferActivity.transferRequest.countryId));
		// context is kept for ProcessingTimeoutTask, which uses it to show its toast after the
		// one-minute delay.
		context = getActivity();
		
		return mainView;
		
    }

}
