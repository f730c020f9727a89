/*
 * Runs on its own thread and reads lines from the session's socket until the stream ends. Each
 * line is split with its trailing empty fields kept and is dispatched by its first field. The
 * results are stored on the shared session. When the stream ends or any answer throws, the socket
 * is closed and every screen still linked to the session is told.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.BufferedReader;

/**
 * Sends the login, top-up and status requests, and reads every answer of the session's connection
 * into the session: the main screen hears of them by broadcast, the confirm and log screens through
 * their handlers. An answer is TYPE;code;message;token;items...;
 */
final class TopUpResponseHandler implements Runnable {
	TopUpResponseHandler(TopUpSession session, BufferedReader in) {
		this.session = session;
		this.in = in;
	}

	final TopUpSession session;
	final BufferedReader in;

	/** Takes the answer to the login the session made with the saved username and password; it brings the countries. */
	static void takeLogin(String sessionId, String delimiter) {
		// connect read the login answer before this thread started, so the answer is replayed here
		// through the same dispatch as live answers.
		TopUpSession.instance.handler.answer(TopUpSession.instance.login);
	}

	/** Asks for the status of the kept top-ups with these ids. */
	static void requestStatus(String sessionId, long[] ids, String delimiter) {
		// For session s1 and ids 7 and 9, this writes STATUS;s1;7;9; followed by the end marker.
		StringBuilder request = new StringBuilder("STATUS" + delimiter + sessionId + delimiter);
		for (long id : ids) {
			request.append(id).append(delimiter);
		}
		TopUpSession.instance.send(request + TopUpSession.END_MARKER);
	}

	/** Performs the quoted top-up (token) with the operator; context is the confirm screen shown the result. */
	static void submitTopUp(String sessionId, String operatorId, Context context, String token, String delimiter, String rest) {
		// Set before sending so that the TOPUP answer finds the screen; context must be a
		// ConfirmTopUpActivity or the cast throws.
		TopUpSession.instance.confirmScreen = (ConfirmTopUpActivity) context;
		TopUpSession.instance.send("TOPUP" + delimiter + sessionId + delimiter + operatorId + delimiter + token + delimiter + rest);
	}

	@Override
	public void run() {
		try {
			String line;
			// The split limit of -1 keeps trailing empty fields, so the last element is the empty
			// one after the final delimiter, and fields.length - 1 marks where the items end.
			while ((line = in.readLine()) != null) {
				answer(line.split(TopUpSession.DELIMITER, -1));
			}
		}
		catch (Exception e) {
		}
		// Reached at end of stream or on any exception from reading or from answer; a closed
		// socket makes the blocked readLine throw, which also lands here.
		session.close();
		TopUpSession.progressDialog.dismiss();
		ConfirmTopUpActivity screen = session.confirmScreen;
		if (screen != null) {
			screen.handler.post(new ConnectionClosedToast(screen.controller));
		}
		showState(session.context.getString(R.string.connection_closed_alert), R.drawable.ic_mtu_failure);
	}

	/** The main screen's login and connection state. */
	private void showState(String text, int icon) {
		MobileTopUpActivity screen = session.topUpScreen;
		if (screen != null) {
			screen.handler.post(new SetTopUpInfoRunnable(screen, text));
			screen.handler.post(new SetTopUpStatusIconRunnable(screen, icon));
		}
	}

	private void answer(String[] fields) {
		// Fields 1 to 3 are code, message and token; a line with fewer than four fields throws and
		// ends the reader.
		TopUpSession.Response response = new TopUpSession.Response(fields[1], fields[2], fields[3]);
		String type = fields[0];
		int firstItem = 4;
		if (type.equals("LOGIN")) {
			showState(response.message, icon(response.code.equals("0") ? 1 : 0));
			if (!response.code.equals("0")) {
				broadcast("LOGIN_FAILED");
				return;
			}
			// For LOGIN;0;m;t;a;A;b;B; the items run from index 4 up to the empty field at index
			// 8, giving the pairs a,A and b,B.
			session.countries = list(fields, firstItem, fields.length - 1);
			broadcast("TOP_UP_COUNTRY_LIST");
		}
		else if (type.equals("OPERATORS") && !response.code.equals("0")) {
			TopUpSession.progressDialog.dismiss();
			showState(response.message, icon(0));
		}
		else if (type.equals("OPERATORS")) {
			// The operators' count comes first, then the operators, then the country's services.
			int end = firstItem + 1 + 2 * Integer.parseInt(fields[firstItem]);
			// With a count of 2, end is 4 + 1 + 4 = 9: operators come from fields 5 to 8, and
			// services from field 9 up to the trailing empty field.
			session.operators = list(fields, firstItem + 1, end);
			session.services = list(fields, end, fields.length - 1);
			broadcast("TOP_UP_OPERATOR_LIST");
		}
		else if (type.equals("AMOUNT")) {
			session.response = response;
			broadcast("TOP_UP_AMOUNT");
		}
		else if (type.equals("TOPUP")) {
			// Items: id, number, amount, status of the top-up the server recorded.
			session.response = response;
			ConfirmTopUpActivity screen = session.confirmScreen;
			// Cleared so that a later TOPUP answer is not shown on this screen again.
			session.confirmScreen = null;
			// Stays 0 on a refused top-up, so the screen gets the failure icon and nothing is
			// stored.
			int status = 0;
			if (response.code.equals("0")) {
				status = Integer.parseInt(fields[firstItem + 3]);
				// Only successful top-ups are stored, keyed by the server's id, which STATUS
				// answers later use to update them.
				ContactDatabase.getInstance(session.context).addTopUp(Long.parseLong(fields[firstItem]), fields[firstItem + 1], fields[firstItem + 2], status);
			}
			TopUpSession.progressDialog.dismiss();
			if (screen != null) {
				screen.handler.post(new SetConfirmInfoRunnable(screen, response.message));
				screen.handler.post(new SetConfirmStatusIconRunnable(screen, icon(status)));
			}
		}
		else if (type.equals("STATUS")) {
			// Items: id, status pairs.
			for (int i = firstItem; i + 1 < fields.length; i += 2) {
				// Pairs are taken only while i + 1 < fields.length, so an unpaired last field,
				// such as the trailing empty one, is skipped.
				ContactDatabase.getInstance(session.context).setTopUpStatus(Long.parseLong(fields[i]), Integer.parseInt(fields[i + 1]));
			}
			TopUpSession.progressDialog.dismiss();
			TopUpLogReportActivity screen = session.logScreen;
			if (screen != null) {
				// The screen itself is posted first: its run reloads the list from the
				// just-updated rows before the message and icon change.
				screen.handler.post(screen);
				screen.handler.post(new SetLogInfoRunnable(screen, response.code.equals("0") ? screen.getString(R.string.log_updated) : response.message));
				screen.handler.post(new SetLogStatusIconRunnable(screen, icon(response.code.equals("0") ? 1 : 0)));
			}
		}
	}

	private static int icon(int status) {
		// A status of 1 gives the success icon, 0 gives failure, and any other value gives
		// pending.
		return status == 1 ? R.drawable.ic_mtu_success : status == 0 ? R.drawable.ic_mtu_failure : R.drawable.ic_mtu_pending;
	}

	private static TopUpSession.InfoList list(String[] fields, int from, int to) {
		TopUpSession.InfoList list = new TopUpSession.InfoList();
		// Only whole pairs inside from..to are taken; a single leftover field is dropped.
		for (int i = from; i + 1 < to; i += 2) {
			list.items.add(new OperatorInfo(fields[i], fields[i + 1]));
		}
		return list;
	}

	private void broadcast(String action) {
		// Receivers listen for the package-prefixed action, for example
		// com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT.
		LocalBroadcastManager.getInstance(session.context).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.topup." + action));
	}
}
