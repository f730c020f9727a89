/*
 * Reaches MobileTopUpActivity through the task's listener, stores the selected country's id as
 * countries.countryCode, and sends an OPERATORS request with the session id.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * Posted to the UI thread: takes the chosen country and asks the server for its operators.
 */
final class LoadCountryListRunnable implements Runnable {
	LoadCountryListRunnable(LoadCountryListTask task) {
		this.task = task;
	}

	final LoadCountryListTask task;

	@Override
	public final void run() {
		MobileTopUpActivity activity = task.listener.activity;
		TopUpSession.InfoList countries = activity.session.countries;
		// The spinner position indexes session.countries.items because the activity builds the
		// spinner's adapter on that very list.
		countries.countryCode = countries.items.get(activity.countrySpinner.getSelectedItemPosition()).getId();
		activity.session.send("OPERATORS" + TopUpSession.DELIMITER + activity.session.getSessionId() + TopUpSession.DELIMITER
				+ countries.countryCode + TopUpSession.DELIMITER + TopUpSession.END_MARKER);
	}
}
