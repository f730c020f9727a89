/*
 * Reaches MobileTopUpActivity through the task's listener and sends one AMOUNT request built from
 * the spinners and the number field.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * Posted to the UI thread: takes the chosen operator, service and number and asks the server for
 * the amount.
 */
final class LoadOperatorRunnable implements Runnable {
	LoadOperatorRunnable(LoadOperatorListTask task) {
		this.task = task;
	}

	final LoadOperatorListTask task;

	@Override
	public final void run() {
		MobileTopUpActivity activity = task.listener.activity;
		TopUpSession session = activity.session;
		// Kept on the activity, so the chosen operator index outlives this request.
		activity.operatorIndex = activity.operatorSpinner.getSelectedItemPosition();
		// The fields go in the order session id, operator id, service id and trimmed number, each
		// followed by the delimiter, then the end marker.
		session.send("AMOUNT" + TopUpSession.DELIMITER + session.getSessionId() + TopUpSession.DELIMITER
				+ session.operators.items.get(activity.operatorIndex).getId() + TopUpSession.DELIMITER
				+ session.services.items.get(activity.serviceSpinner.getSelectedItemPosition()).getId() + TopUpSession.DELIMITER
				+ activity.mobileNumberInput.getText().toString().trim() + TopUpSession.DELIMITER + TopUpSession.END_MARKER);
	}
}
