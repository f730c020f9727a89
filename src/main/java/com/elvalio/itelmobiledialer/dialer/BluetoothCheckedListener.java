/*
 * Passes every change of the bluetooth toggle to the call screen's setBluetoothEnabled, including
 * changes made from code, since the checked state is forwarded without asking who set it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The bluetooth toggle: checked routes the call to a headset, unchecked back to the phone. */
final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final CallFrameGUIActivity activity;

    BluetoothCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.setBluetoothEnabled(checked);
    }
}
