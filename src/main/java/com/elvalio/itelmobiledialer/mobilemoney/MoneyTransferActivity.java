/*
 * Hosts the money transfer pages and holds their shared static state: the country list, the
 * request being built, the last quote and an in-progress flag. Creating the activity empties
 * countryList, adds the input form once, and logs in on a new thread. The login result reaches the
 * main thread as a login_success_action broadcast or a toast. request is the only path to the
 * server, used by the login, the list task, the quote and the transfer.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Money transfer: logs in to the money-transfer server with the saved login, then shows the
 * transfer form (MoneyTransferInputFragment); the confirmation page replaces it after a quote.
 * The server is set in the preferences "MobileDialer" (money_server_host, money_server_port).
 * Each request is one line of tab-separated fields (command, username, password, arguments);
 * the server answers with lines of tab-separated fields, the first "OK" or "ERROR" and a message,
 * and closes the connection.
 */
public class MoneyTransferActivity extends FragmentActivity {

	/**
	 * The fields of one transfer as strings, declared in the order that the QUOTE and TRANSFER
	 * calls pass them after the command.
	 */
	static final class TransferRequest {
		String countryId = "";
		String transactionType = "";
		String accountType = "";
		String transactionNumber = "";
		String amount = "";
		String notificationNumber = "";
	}

	/**
	 * The quote's cost and message, filled from the second and third fields of a QUOTE answer.
	 */
	static final class TransferResponse {
		String cost = "";
		String message = "";
	}

	/**
	 * A raw list of Country, static so the form's listeners and the list task share it; while it
	 * is empty the next ListRequestTask asks for countries.
	 */
	static ArrayList countryList = new ArrayList();
	static TransferRequest transferRequest = new TransferRequest();
	static TransferResponse transferResponse = new TransferResponse();
	static boolean transactionInProgress = false;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_transfer_activity_layout);
		handler = new Handler();
		// Reset on every creation, so a new activity fetches the countries again.
		countryList = new ArrayList();
		// Only a fresh start adds the form; after re-creation the fragment manager restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.money_transfer_container, new MoneyTransferInputFragment()).commit();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				login();
			}
		}).start();
	}

	// the answer is handed to the main thread, where the form has registered its receiver by then
	private void login() {
		int message;
		try {
			// Only the first field of the first line decides: "OK" means success, and anything
			// else, ERROR included, means a failed login.
			if ("OK".equals(request(this, "LOGIN").get(0)[0])) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(new Intent("login_success_action").setPackage(getPackageName()));
					}
				});
				return;
			}
			message = R.string.money_login_failed;
		} catch (IOException e) {
			message = R.string.connection_closed_alert;
		}
		final int text = message;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MoneyTransferActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Sends one request with the saved login and returns the answer's lines, split at tabs. */
	static ArrayList<String[]> request(Context context, String command, String... args) throws IOException {
		// Missing preferences give empty strings and port 0; every request carries the saved
		// username and password as fields two and three.
		SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		StringBuilder line = new StringBuilder(command);
		line.append('\t').append(prefs.getString("username", "")).append('\t').append(prefs.getString("password", ""));
		for (String arg : args) {
			// Tabs and newlines in arguments become spaces, so one argument can neither add fields
			// nor end the line early.
			line.append('\t').append(arg.replace('\t', ' ').replace('\n', ' '));
		}
		Socket socket = new Socket();
		try {
			// Allows 10 seconds to connect and 90 seconds for each read; a timeout reaches the
			// caller as an IOException.
			socket.connect(new InetSocketAddress(prefs.getString("money_server_host", ""),
					prefs.getInt("money_server_port", 0)), 10000);
			socket.setSoTimeout(90000);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			out.write(line.append('\n').toString());
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			ArrayList<String[]> answer = new ArrayList<String[]>();
			// Reads until the server closes; split with -1 keeps trailing empty fields, so
			// "OK\t\t" gives three fields.
			for (String row = in.readLine(); row != null; row = in.readLine()) {
				answer.add(row.split("\t", -1));
			}
			if (answer.isEmpty()) {
				throw new IOException("connection closed without an answer");
			}
			return answer;
		} finally {
			// Runs on every path, and closing the socket also closes its streams.
			socket.close();
		}
	}
}
