/*
 * Touch listener for the record button: a press starts AudioRecorderFragment's recording, and
 * lifting or cancelling the touch stops it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.MotionEvent;
import android.view.View;

/**
 * Push to talk: recording runs while the record button is held down.
 */
final class RecordTouchListener implements View.OnTouchListener {
    final AudioRecorderFragment fragment;

    RecordTouchListener(AudioRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event claims the whole gesture, so the up or cancel that stops
        // the recording reaches this listener; stopping happens only while recorder is non-null.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AudioRecorderFragment.startRecording(fragment);
        } else if ((event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) && fragment.recorder != null) {
            AudioRecorderFragment.stopRecording(fragment);
        }
        return true;
    }
}
