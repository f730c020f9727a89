/*
 * Positive button of the status note dialog: the typed note goes into the fragment's statusText
 * view first, and only then is postStatus called, so the new note is already on screen when the
 * status is posted.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Takes the note typed in the status dialog and posts it with the current status.
 */
final class StatusSaveListener implements DialogInterface.OnClickListener {
    private final PresenceStatusFragment fragment;
    private final EditText noteText;

    StatusSaveListener(PresenceStatusFragment fragment, EditText noteText) {
        this.fragment = fragment;
        this.noteText = noteText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(noteText.getText().toString());
        fragment.postStatus();
    }
}
