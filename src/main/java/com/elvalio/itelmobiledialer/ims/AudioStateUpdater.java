package com.elvalio.itelmobiledialer.ims;

import android.app.ActionBar;

/**
 * Shows whether the dialer can carry audio (active or inactive icon) beside the chat's title.
 */
final class AudioStateUpdater implements Runnable {
    final SendMessageActivity activity;
    final int resourceId;

    AudioStateUpdater(SendMessageActivity activity, int resourceId) {
        this.activity = activity;
        this.resourceId = resourceId;
    }

    @Override
    public final void run() {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setIcon(resourceId);
        }
    }
}
