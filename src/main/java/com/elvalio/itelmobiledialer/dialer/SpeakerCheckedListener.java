/*
 * Hands each change of the speaker toggle to CallFrameGUIActivity.setSpeakerOn, with the activity
 * held from construction and the new checked state; the listener itself keeps nothing between
 * changes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The speaker toggle: checked and unchecked send their commands to the dialer. */
final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final CallFrameGUIActivity activity;

    SpeakerCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        CallFrameGUIActivity.setSpeakerOn(activity, checked);
    }
}
