/*
 * Receives the headset proxy once it is bound, stores it on the call screen and checks whether any
 * headset is connected. Either branch ends by returning the proxy through closeProfileProxy, so
 * every check binds the profile anew.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The headset profile asked for when the bluetooth toggle is checked: with a headset connected
 * the call goes to it (start_bluetooth); with none, the bluetooth settings open to connect one and
 * the screen tries again when it comes back (ResumeBluetoothProfileListener).
 */
final class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

    final CallFrameGUIActivity activity;

    BluetoothProfileListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        if (!activity.bluetoothHeadset.getConnectedDevices().isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
            // The engine is told through the screen's GUI broadcast, with key from_call and value
            // start_bluetooth.
            activity.sendGuiBroadcast("from_call", "start_bluetooth");
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_bluetooth_headset), Toast.LENGTH_LONG).show();
            // Marked before the settings open, so that returning to this screen runs the check
            // again.
            CallFrameGUIActivity.requestBluetoothReconnect(activity);
            activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
        activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // Cleared when the profile service goes away.
        activity.bluetoothHeadset = null;
    }
}
