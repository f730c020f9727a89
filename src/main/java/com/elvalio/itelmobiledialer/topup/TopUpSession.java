/*
 * Holds one socket session for all the top-up screens. connect opens it, reads the greeting and
 * the login answer synchronously, and then hands the reader to a TopUpResponseHandler thread.
 * Outgoing requests are queued on a single sender thread. close is the common exit for every
 * failure on either thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one session with the top-up server that the top-up screens share: the connection (address
 * from the "topup_host"/"topup_port" settings in prefs "MobileDialer"), the session id the server
 * greets with, the lists it sent and its last answer.
 * Requests and answers are lines of fields, each field followed by DELIMITER, ended by END_MARKER.
 */
final class TopUpSession {
	static final String DELIMITER = ";";
	static final String END_MARKER = "\n";
	static ProgressDialog progressDialog;
	static TopUpSession instance;

	/** Countries (countryCode: the chosen one), operators and services as the server listed them. */
	static final class InfoList {
		final ArrayList<OperatorInfo> items = new ArrayList<OperatorInfo>();
		String countryCode;
	}

	/** An answer: code "0" is success; token names what the server keeps for the next request. */
	static final class Response {
		Response(String code, String message, String token) {
			this.code = code;
			this.message = message;
			this.token = token;
		}

		final String code;
		final String message;
		final String token;
	}

	final Context context;
	InfoList countries;
	InfoList operators;
	InfoList services;
	Response response;
	// The screens waiting for the answers that are not broadcast (the main one: login and connection state).
	MobileTopUpActivity topUpScreen;
	ConfirmTopUpActivity confirmScreen;
	TopUpLogReportActivity logScreen;
	/**
	 * The split login answer, kept by connect until takeLogin replays it.
	 */
	String[] login;
	TopUpResponseHandler handler;
	private Socket socket;
	private Writer out;
	private String sessionId;
	/**
	 * A single thread, so requests are written one at a time in the order send was called.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	private TopUpSession(Context context) {
		this.context = context;
	}

	static synchronized TopUpSession getInstance(Context context) {
		// The stored context is always the application context, so callers from any activity of
		// the app share one session.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new TopUpSession(context.getApplicationContext());
		}
		return instance;
	}

	synchronized void connect() {
		SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		try {
			socket = new Socket();
			// Blocks for up to 10000 ms; missing settings give an empty host and port 0, and the
			// failure lands in the catch.
			socket.connect(new InetSocketAddress(prefs.getString("topup_host", ""), prefs.getInt("topup_port", 0)), 10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			// The server's greeting carries the session id in its token field.
			sessionId = in.readLine().split(DELIMITER, -1)[3];
			// The session logs in as it connects, so a request made on it right after is the user's;
			// the answer (the countries, or the refusal) is kept for TopUpResponseHandler.takeLogin.
			out.write("LOGIN" + DELIMITER + sessionId + DELIMITER + prefs.getString("username", "") + DELIMITER
					+ prefs.getString("password", "") + DELIMITER + END_MARKER);
			out.flush();
			// Read before the handler thread starts, so this answer is not dispatched and waits in
			// login instead.
			login = in.readLine().split(DELIMITER, -1);
			handler = new TopUpResponseHandler(this, in);
			new Thread(handler).start();
		}
		catch (Exception e) {
			// Any failure, such as a greeting with fewer than four fields, ends up closing the
			// socket.
			close();
		}
	}

	synchronized boolean isConnected() {
		// A Socket still reports isConnected as true after close, so isClosed is checked as well.
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	synchronized String getSessionId() {
		return sessionId;
	}

	synchronized void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		}
		catch (Exception e) {
		}
	}

	/** Writes a request off the UI thread; the answer comes to TopUpResponseHandler. */
	void send(final String request) {
		final Writer writer;
		synchronized (this) {
			// The writer is read under the lock and then used on the sender thread.
			writer = out;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					writer.write(request);
					writer.flush();
				}
				catch (Exception e) {
					// Closing the socket makes the reader thread's readLine fail, which runs its
					// connection-closed handling.
					close();
				}
			}
		});
	}
}
