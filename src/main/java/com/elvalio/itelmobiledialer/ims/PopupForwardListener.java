/*
 * Forward button of the message options popup: it only raises the static pendingContactPick flag
 * and dismisses the popup, leaving the pick to whatever reads that flag.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forwards the long-pressed message: the chat opens the contact picker once the popup is gone.
 */
final class PopupForwardListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    PopupForwardListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.pendingContactPick = true;
        popup.dismiss();
    }
}
