/*
 * Passes every change of the sound toggle straight to CallFrameGUIActivity.setSoundOff, with the
 * activity given at construction and the box's new checked state; the listener keeps nothing of
 * its own between changes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The sound toggle: checked turns the call's sound off, unchecked on again. */
final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final CallFrameGUIActivity activity;

    SoundCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        CallFrameGUIActivity.setSoundOff(activity, checked);
    }
}
