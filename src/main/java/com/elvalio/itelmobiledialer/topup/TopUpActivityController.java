/*
 * Each tap starts a new SubmitTopUpTask and hands it this controller, whose activity field leads
 * to the confirm screen.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;

/**
 * The confirm screen's confirm button: submits the quoted top-up.
 */
final class TopUpActivityController implements View.OnClickListener {
	TopUpActivityController(ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	final ConfirmTopUpActivity activity;

	@Override
	public final void onClick(View v) {
		new SubmitTopUpTask(this).execute("");
	}
}
