/*
 * Updates the out gain slider's labels on every progress change, whether from the user or from
 * code, since fromUser is not checked; touch start and stop are ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/** The out gain slider: the label of its level (progress + 1) is highlighted. */
final class OutControlSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CallFrameGUIActivity activity;

    OutControlSeekListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // All labels are reset before one is highlighted, so only one stays marked; progress 0
        // marks level 1.
        CallFrameGUIActivity.resetSeekLabelColor(activity, bar);
        CallFrameGUIActivity.highlightSeekLabel(activity, bar, progress + 1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
