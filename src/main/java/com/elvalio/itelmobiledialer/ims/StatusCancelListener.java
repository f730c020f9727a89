/*
 * Negative button of the status note dialog: it only cancels the dialog, and nothing in the
 * fragment is read or changed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Closes the status dialog, leaving the note as it was.
 */
final class StatusCancelListener implements DialogInterface.OnClickListener {
    private final PresenceStatusFragment fragment;

    StatusCancelListener(PresenceStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
