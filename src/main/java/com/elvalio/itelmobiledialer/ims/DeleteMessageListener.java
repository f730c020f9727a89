package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class DeleteMessageListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    DeleteMessageListener(MessageOptionsPopup optionsPopup) {
        popup = optionsPopup;
    }

    @Override
    public final void onClick(View v) {
        // The target comes from SendMessageActivity statics, so isGroup, groupId or
        // selectedNumber, and selectedMessageId must be set before this popup is shown.
        if (SendMessageActivity.isGroup) {
            popup.dataHelper.deleteGroupMessages(
                    SendMessageActivity.groupId,
                    SendMessageActivity.selectedMessageId);
        } else {
            popup.dataHelper.deleteMessages(
                    SendMessageActivity.selectedNumber,
                    SendMessageActivity.selectedMessageId);
        }
        Toast.makeText(popup.context, R.string.deleted, Toast.LENGTH_SHORT)
                .show();
        popup.dismiss();
    }
}
