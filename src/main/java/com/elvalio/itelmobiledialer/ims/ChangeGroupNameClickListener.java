/*
 * Toggles the options panel, then opens a dialog whose text box starts with the current group
 * name. OK renames the group through changeGroupName; Cancel just closes the dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/** Asks for the group's new name and renames it. */
final class ChangeGroupNameClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
        final EditText input = new EditText(activity);
        input.setText(activity.groupName);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.change_group_name)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means an empty or blank entry, such as "  ", renames nothing
                        // and the old name stays.
                        String name = input.getText().toString().trim();
                        if (name.length() > 0)
                            activity.changeGroupName(name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
