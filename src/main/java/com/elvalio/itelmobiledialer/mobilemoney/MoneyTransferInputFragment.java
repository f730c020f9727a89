/*
 * Collects a transfer's country, transaction type, account type, amount and related numbers
 * through three spinners and text fields, then copies the choices into
 * MoneyTransferActivity.transferRequest. Each spinner is backed by an ArrayAdapter over a list
 * that is cleared and refilled in place and then announced with notifyDataSetChanged, so the
 * adapters are never replaced. The country list comes from MoneyTransferActivity.countryList.
 * transactionTypeCodes and accountsByType are not filled in this class. onResume registers a
 * ListUpdateReceiver for three list actions and resets the form; onPause unregisters it, so the
 * two must stay paired.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.ArrayList;

public final class MoneyTransferInputFragment extends Fragment {
	
	private Spinner countrySpinner;
	Spinner transactionTypeSpinner;
	Spinner accountTypeSpinner;
	
	private ArrayList countryNames;
	ArrayList transactionTypeNames;
	ArrayList accountNames;
	
	ArrayAdapter countryAdapter;
	ArrayAdapter transactionTypeAdapter;
	ArrayAdapter accountTypeAdapter;
	
	/**
	 * accountsByType holds one ArrayList of account names for each entry of transactionTypeCodes,
	 * matched by index; showAccountsForTransactionType relies on that pairing.
	 */
	ArrayList accountCodes;
	ArrayList transactionTypeCodes;
	ArrayList accountsByType;

	private Button submitButton;
	
	EditText transactionNumberInput;
	EditText amountInput;
	EditText notificationInput;
	
	public static ProgressDialog progressDialog;
	private BroadcastReceiver listReceiver = new ListUpdateReceiver(this);

    /**
     * Reset to zero on every onResume, together with the selection indexes and strings below.
     */
    int countryId = 0;
    private int selectedTransactionIndex = 0;
    private int selectedAccountIndex = 0;
    String transactionNumber = "";
    String costText = "";
    String notificationNumber = "";
    
    Handler handler;

    /**
     * Rebuilds countryNames from the shared country list in the same order, so spinner position i
     * matches countryList entry i. Selecting position 0 afterwards resets the country choice. This
     * needs onCreateView to have run, because it uses countryNames, countryAdapter and
     * countrySpinner.
     */
    final void refreshCountryList() {

		countryNames.clear();
		for (int i = 0; i < MoneyTransferActivity.countryList.size(); i++) {
			countryNames.add(((Country) MoneyTransferActivity.countryList.get(i)).getName());
		}
		countryAdapter.notifyDataSetChanged();
		countrySpinner.setSelection(0);
	}

    void requestLists() {
        new ListRequestTask(this).execute();
    }

    // fills the account list with the accounts of the given transaction type
    void showAccountsForTransactionType(String transactionType) {
        accountNames.clear();
        accountCodes.clear();

        // Linear search for the first matching code. With codes [A, B] and type "B", index becomes
        // 1 and accountsByType.get(1) supplies the names. If nothing matches, a toast is shown and
        // the just-cleared account list is left without an adapter notification.
        int index = -1;
        for (int i = 0; i < transactionTypeCodes.size(); i++) {
            if (transactionTypeCodes.get(i).equals(transactionType)) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            Toast.makeText(getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
        } else {
            // The outer size check avoids calling get(index) on an empty list. Each element is
            // cast to ArrayList, so every entry must be a list.
            if (accountsByType != null && accountsByType.size() > 0) {
                ArrayList accounts = (ArrayList) accountsByType.get(index);
                if (accounts.size() > 0) {
                    for (int i = 0; i < accounts.size(); i++) {
                        accountNames.add(accounts.get(i));
                    }
                }
            }
            accountTypeAdapter.notifyDataSetChanged();
            accountTypeSpinner.setSelection(0);
        }
    }

    /**
     * Both spinners need a selected item, because getSelectedItem() returns null on an empty
     * spinner and toString() would then throw. transactionNumber and notificationNumber are copied
     * from fields rather than from their EditTexts, while amount is read directly from its input.
     */
    void saveTransferRequest() {
        MoneyTransferActivity.transferRequest.countryId = "" + countryId;
        MoneyTransferActivity.transferRequest.accountType = accountTypeSpinner.getSelectedItem().toString();
        MoneyTransferActivity.transferRequest.transactionType = transactionTypeSpinner.getSelectedItem().toString();
        MoneyTransferActivity.transferRequest.amount = amountInput.getText().toString();
        MoneyTransferActivity.transferRequest.transactionNumber = transactionNumber;
        MoneyTransferActivity.transferRequest.notificationNumber = notificationNumber;
    }

    /**
     * Transaction type names are simply the codes themselves. The account list is emptied here too
     * and is refilled only by showAccountsForTransactionType.
     */
    void refreshTransactionTypes() {
        transactionTypeNames.clear();
        accountNames.clear();
        accountCodes.clear();
        if (transactionTypeCodes != null && transactionTypeCodes.size() > 0) {
            for (int i = 0; i < transactionTypeCodes.size(); i++) {
                transactionTypeNames.add(transactionTypeCodes.get(i));
            }
        }
        transactionTypeAdapter.notifyDataSetChanged();
        accountTypeAdapter.notifyDataSetChanged();
        transactionTypeSpinner.setSelection(0);
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View mainView = inflater.inflate(R.layout.money_transfer_input_layout, container, false);

        countryNames = new ArrayList();
        transactionTypeNames = new ArrayList();
        accountNames = new ArrayList();
        accountCodes = new ArrayList();
        transactionTypeCodes = new ArrayList();
        accountsByType = new ArrayList();

        transactionNumberInput = (EditText) mainView.
        		findViewById(R.id.transaction_number);
        amountInput = (EditText) mainView.
        		findViewById(R.id.amount);
        notificationInput = (EditText) mainView.
        		findViewById(R.id.notification_number);

        countrySpinner = (Spinner) mainView.
        		findViewById(R.id.country_name);
        countryAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, countryNames);
        countrySpinner.setAdapter(countryAdapter);
        
        transactionTypeSpinner = (Spinner) mainView.
        		findViewById(R.id.transaction_type);
        transactionTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, transactionTypeNames);
        transactionTypeSpinner.setAdapter(transactionTypeAdapter);
        
        accountTypeSpinner = (Spinner) mainView.
        		findViewById(R.id.account_type);
        accountTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, accountNames);
        accountTypeSpinner.setAdapter(accountTypeAdapter);
        
        countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
        
        transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectedListener(this));
        
        accountTypeSpinner.setOnItemSelectedListener(new AccountTypeSelectedListener(this));

        submitButton = (Button) mainView.
        		findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new SubmitClickListener(this));
		
        return mainView;
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        
        // A new Handler is created on each resume on the main thread, where lifecycle callbacks
        // run.
        handler = new Handler();
        IntentFilter aFilter = new IntentFilter();
        aFilter.addAction("bank_list_action");
        aFilter.addAction("counrty_list_action");
        aFilter.addAction("login_success_action");
        getActivity().registerReceiver(listReceiver, aFilter); // to update the lists when these events happen

        // The country list is rebuilt on every resume, so countries loaded while the fragment was
        // paused appear.
        refreshCountryList();

        countryId = 0;
        selectedTransactionIndex = 0;
        selectedAccountIndex = 0;
        transactionNumber = "";
        costText = "";
        notificationNumber = "";


        transactionNumberInput.setText("");
        amountInput.setText("");
        notificationInput.setText("");
    }
    
    
    @Override
    public final void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call must stay paired with the registration in onResume.
        getActivity().unregisterReceiver(listReceiver);
    }

}
