/*
 * Sets the header's audio_state icon to the drawable given at construction. As a Runnable it can
 * be queued to run later, and it looks the view up only when it runs.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Shows in the chat's header whether the dialer can carry audio (active or inactive icon).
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
        ((ImageView) activity.findViewById(R.id.audio_state)).setImageResource(resourceId);
    }
}
