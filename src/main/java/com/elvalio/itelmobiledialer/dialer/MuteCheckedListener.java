/*
 * Passes every change of the mute toggle to the call screen's setMuted, so muting follows the
 * button's checked state even when code changes it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The mute toggle: checked and unchecked send their commands to the dialer. */
final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final CallFrameGUIActivity activity;

    MuteCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        CallFrameGUIActivity.setMuted(activity, checked);
    }
}
