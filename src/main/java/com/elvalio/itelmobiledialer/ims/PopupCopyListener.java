/*
 * Copy button of the message options popup: it puts SendMessageActivity's static selectedText on
 * the system clipboard as plain text labelled "message", confirms with a short toast and closes
 * the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/** Copies the long-pressed message's text (SendMessageActivity.selectedText) to the clipboard. */
final class PopupCopyListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    PopupCopyListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        ClipboardManager clipboard =
                (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.selectedText));
        Toast.makeText(popup.context, R.string.copied, Toast.LENGTH_SHORT).show();
        // Dismissed last, after the popup's context has served the clipboard lookup and the toast.
        popup.dismiss();
    }
}
