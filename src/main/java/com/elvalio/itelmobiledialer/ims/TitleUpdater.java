/*
 * A Runnable that sets the chat activity's title to a text fixed at construction, so the change
 * can be posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the dialer's status text as the chat's title.
 */
final class TitleUpdater implements Runnable {
    final SendMessageActivity activity;
    final String text;

    TitleUpdater(SendMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.setTitle(text);
    }
}
