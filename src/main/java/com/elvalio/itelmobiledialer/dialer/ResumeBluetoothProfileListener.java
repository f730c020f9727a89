/*
 * Binds the headset proxy once more, stores it on the call screen, and either starts bluetooth
 * routing or unchecks the toggle; the proxy is closed before the callback returns, whichever
 * branch runs.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The headset profile asked for again when the screen comes back from the bluetooth settings:
 * a headset connected there now takes the call (start_bluetooth), else the toggle is unchecked.
 */
final class ResumeBluetoothProfileListener implements BluetoothProfile.ServiceListener {

    final CallFrameGUIActivity activity;

    ResumeBluetoothProfileListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        if (!activity.bluetoothHeadset.getConnectedDevices().isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
            activity.sendGuiBroadcast("from_call", "start_bluetooth");
        } else {
            // Unchecking shows that no headset took the call; unlike the first attempt, the
            // settings are not opened again here.
            activity.bluetoothButton.setChecked(false);
        }
        activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // Cleared when the profile service goes away, as in BluetoothProfileListener.
        activity.bluetoothHeadset = null;
    }
}
