package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.media.MediaSettings;

/** The out gain slider: its level (progress + 1) goes to the media settings and its label is highlighted. */
final class OutControlSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CallFrameGUIActivity activity;

    OutControlSeekListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        MediaSettings.outGain = progress + 1;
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
