/*
 * Click listener of the status page's picture button: it passes the work to
 * PresenceStatusFragment's static selectImage with the fragment it was built for.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Lets the user take or pick the picture to upload as the profile picture.
 */
final class UploadImageListener implements View.OnClickListener {
    private final PresenceStatusFragment fragment;

    UploadImageListener(PresenceStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PresenceStatusFragment.selectImage(fragment);
    }
}
