/*
 * Turns the message field's IME send action, or an enter key, into one sendMessage call on the
 * chat (SendMessageActivity) and consumes the event.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's send action, or the enter key, sends the typed message.
 */
final class MessageEditorActionListener implements TextView.OnEditorActionListener {
    final SendMessageActivity activity;

    MessageEditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // An enter key reports both down and up, so sending only on down, or on a keyless IME
            // action, sends once per press; returning true on up too keeps the field from handling
            // the key.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                activity.sendMessage();
            return true;
        }
        return false;
    }
}
