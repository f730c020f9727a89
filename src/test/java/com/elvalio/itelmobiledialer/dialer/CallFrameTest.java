/*
 * Robolectric tests for the call screen that drive it from both sides and check what it shows and
 * sends. The screen is launched with an intent giving the call direction and number. Broadcasts on
 * the engine's action play the dialer engine. A receiver on the screen's outgoing action records
 * every command as "key=value". LocalBroadcastManager hands broadcasts over through the main
 * looper, so each check idles that looper before reading the shared list. JUnit makes a fresh
 * instance per test, so the list starts empty in every test. Each test must call start before
 * tearDown runs, because tearDown uses the screen it sets.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;
import com.elvalio.stubs.AddressBookProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallFrameTest {

    /** What the screen sent to the dialer engine, as "key=value". */
    private final List<String> sent = new ArrayList<>();
    private ActivityController<CallFrameGUIActivity> controller;
    private CallFrameGUIActivity screen;

    /**
     * Every extra of every intent becomes one entry, in the order the broadcasts were delivered,
     * so a test can compare the whole list or pick out the n-th command.
     */
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra gives null for an extra that is not a String, so such an extra is
            // recorded as "key=null" rather than failing.
            for (String key : intent.getExtras().keySet())
                sent.add(key + "=" + intent.getStringExtra(key));
        }
    };

    @Before
    public void setUp() {
        // Alice is stored under 5550100, so a call from that number is expected to show her name
        // and any other number shows "Unknown".
        AddressBookProvider.install().addContact("Alice", null, "5550100");
        // The quality monitor's counters are static and outlive a test, so both are zeroed before
        // the next one counts packets.
        MediaQualityMonitor.resetReceivedCount();
        MediaQualityMonitor.resetMissingCount();
    }

    /** support-v4's LocalBroadcastManager outlives the test: its broadcasts are delivered and receivers taken out. */
    @After
    public void tearDown() {
        // A test may already have destroyed the screen itself (see togglesSendStartAndStop);
        // running the lifecycle again on a destroyed activity would fail.
        if (!screen.isDestroyed())
            controller.pause().stop().destroy();
        // Delivers whatever the screen broadcast while closing before the recorder is taken off,
        // so nothing is left queued for the next test.
        ShadowLooper.idleMainLooper();
        LocalBroadcastManager.getInstance(screen).unregisterReceiver(recorder);
    }

    private void start(String fromDialer, String number) {
        Context context = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so commands sent during onCreate/onResume are
        // recorded too.
        LocalBroadcastManager.getInstance(context).registerReceiver(recorder, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        Intent intent = new Intent(context, CallFrameGUIActivity.class)
                .putExtra("from_dialer", fromDialer).putExtra("number", number);
        // setup() runs create, start, post-create, resume and makes the window visible, so views
        // are laid out and clickable straight away.
        controller = Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup();
        screen = controller.get();
    }

    /** Plays the dialer engine. */
    private void engine(String callState) {
        LocalBroadcastManager.getInstance(screen).sendBroadcast(
                new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("call_state", callState));
        // The screen only sees the new state once the looper has delivered the broadcast, so
        // assertions right after this call see the updated views.
        ShadowLooper.idleMainLooper();
    }

    /** What the screen sent to the dialer engine so far (support-v4 r7 delivers through the main looper). */
    private List<String> sent() {
        ShadowLooper.idleMainLooper();
        return sent;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void incomingCallIsAcceptedConnectedTimedAndEnded() {
        // An incoming call from Alice's number shows the accept/decline row, and accepting sends
        // "accept" before any engine reply.
        start("incoming", "5550100");
        assertEquals("Alice", text(R.id.nametview));
        assertEquals("Incoming call", text(R.id.statustview));
        assertEquals(View.VISIBLE, visibility(R.id.accept_decline_button_space));

        screen.findViewById(R.id.accept_button).performClick();
        assertEquals(List.of("from_call=accept"), sent());

        // Only the engine's "connected" state swaps the accept/decline row for the end-call button
        // and starts the timer at 0:00.
        engine("connected");
        assertEquals("Connected", text(R.id.statustview));
        assertEquals(View.INVISIBLE, visibility(R.id.accept_decline_button_space));
        assertEquals(View.VISIBLE, visibility(R.id.endcall_button_space));
        assertEquals("0:00", text(R.id.timertview));
        // Advancing the main looper's clock by three seconds runs the timer's posted ticks, giving
        // "0:03".
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("0:03", text(R.id.timertview));

        // The end-call button only sends "reject" as the second command; the screen keeps running
        // until the engine confirms.
        screen.findViewById(R.id.endcall_button).performClick();
        assertEquals("from_call=reject", sent().get(1));
        assertFalse(screen.isFinishing());
        engine("ended");
        assertEquals("Call ended", text(R.id.statustview));
        assertTrue(screen.isFinishing());
        // Three more seconds pass after the call ended; the text stays "0:03", so the timer
        // stopped with the call.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The timer stopped with the call.
        assertEquals("0:03", text(R.id.timertview));
    }

    @Test
    public void unknownOutgoingNumberAndCallKeys() {
        // 5559999 is not in the address book, so the name falls back to "Unknown", and an outgoing
        // call starts with only the end-call row visible.
        start("outgoing", "5559999");
        assertEquals("Unknown", text(R.id.nametview));
        assertEquals("Calling…", text(R.id.statustview));
        assertEquals(View.VISIBLE, visibility(R.id.endcall_button_space));
        assertEquals(View.INVISIBLE, visibility(R.id.accept_decline_button_space));
        engine("ringing");
        assertEquals("Ringing…", text(R.id.statustview));

        // The hardware call and end-call keys map to the same accept and reject commands as the
        // buttons, in the order they were pressed.
        screen.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        screen.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        assertEquals(List.of("from_call=accept", "from_call=reject"), sent());
    }

    @Test
    public void keypadSendsShowsAndPlaysDigits() {
        start("outgoing", "5550100");
        // The dialpad starts hidden and the handle toggles it between GONE and VISIBLE.
        assertEquals(View.GONE, visibility(R.id.dialpad_content));
        screen.findViewById(R.id.handle).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.dialpad_content));
        // The bottom row (* 0 #) shows whole in the drawer on the default screen.
        ShadowLooper.idleMainLooper();
        // The bottom of the star key (its window y plus its height) must not pass the bottom of
        // the drawer. For example, a drawer at y=400 with height 300 ends at 700, so a 60-high key
        // at y=640 still fits.
        int[] drawer = new int[2], star = new int[2];
        screen.findViewById(R.id.dialpad_drawer).getLocationInWindow(drawer);
        screen.findViewById(R.id.cp_star).getLocationInWindow(star);
        assertTrue(star[1] + screen.findViewById(R.id.cp_star).getHeight()
                <= drawer[1] + screen.findViewById(R.id.dialpad_drawer).getHeight());

        // Clears tones played earlier so indexes 0 and 1 belong to the two presses below.
        ShadowToneGenerator.reset();
        // Each key sends its digit as a DTMF command, appends it to the number field and plays a
        // tone.
        screen.findViewById(R.id.cp_five).performClick();
        screen.findViewById(R.id.cp_hash).performClick();
        assertEquals(List.of("send_dtmf=5", "send_dtmf=#"), sent());
        assertEquals("5#", text(R.id.enternumber));
        // The played types match ToneGenerator's DTMF constants for 5 and for #.
        assertEquals(5, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(11, ShadowToneGenerator.getPlayedTones().get(1).type());

        screen.findViewById(R.id.handle).performClick();
        assertEquals(View.GONE, visibility(R.id.dialpad_content));
    }

    @Test
    public void togglesSendStartAndStop() {
        start("outgoing", "5550100");
        // Each click flips the toggle and sends start or stop; the static speakerOn flag follows
        // the speaker toggle.
        ToggleButton speaker = (ToggleButton) screen.findViewById(R.id.speaker_button);
        speaker.performClick();
        assertTrue(CallFrameGUIActivity.speakerOn);
        speaker.performClick();
        screen.findViewById(R.id.mute_button).performClick();
        assertEquals(List.of("from_call=start_speaker", "from_call=stop_speaker", "from_call=start_mute"), sent());
        assertFalse(CallFrameGUIActivity.speakerOn);
        // Leaving the screen with mute on gives the dialer its stop.
        controller.pause().stop().destroy();
        assertEquals("from_call=stop_mute", sent().get(3));
    }

    @Test
    public void gainSliderHighlightsOnlyItsCurrentLevel() {
        start("outgoing", "5550100");
        screen.findViewById(R.id.sound_control_button).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.sound_control_panel));
        SeekBar out = (SeekBar) screen.findViewById(R.id.out_control);
        // Moves through every level first, so a highlight left over from an earlier level would
        // show up as a second green label below.
        for (int progress = 0; progress <= out.getMax(); progress++)
            out.setProgress(progress);
        // Progress counts from 0 and the labels from 1, so progress 2 is label out_control_3.
        out.setProgress(2);
        for (int level = 1; level <= out.getMax() + 1; level++) {
            TextView label = (TextView) screen.findViewById(screen.getResources()
                    .getIdentifier("out_control_" + level, "id", screen.getPackageName()));
            // Only the label for the current level is green; all the others, including ones
            // highlighted earlier in the sweep, are white.
            assertEquals(level == 3 ? Color.GREEN : Color.WHITE, label.getCurrentTextColor());
        }
        screen.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, visibility(R.id.sound_control_panel));
    }

    @Test
    public void linkQualityFollowsTheMissingPackets() {
        start("outgoing", "5550100");
        // The quality bar stays hidden until the call connects.
        assertEquals(View.INVISIBLE, visibility(R.id.quality_bar));
        engine("connected");
        // Each period adds 500 received packets and one of these missing counts. The pairs 104/105
        // and 204/205 sit on either side of the expected change from Good to Medium and from
        // Medium to Poor.
        int[] missing = {104, 105, 204, 205};
        String[] expected = {"Good", "Medium", "Medium", "Poor"};
        for (int i = 0; i < missing.length; i++) {
            MediaQualityMonitor.addReceived(500);
            MediaQualityMonitor.addMissing(missing[i]);
            // Advancing by one quality period runs the check once, so each expected label belongs
            // to the counts added just before.
            ShadowLooper.idleMainLooper(DialerBroadcastReceiver.QUALITY_SECONDS, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, visibility(R.id.quality_bar));
            assertEquals(expected[i], text(R.id.link_quality));
        }
        // Nothing received in a period: the network is down.
        MediaQualityMonitor.addMissing(10);
        ShadowLooper.idleMainLooper(DialerBroadcastReceiver.QUALITY_SECONDS, TimeUnit.SECONDS);
        assertEquals("Network error", text(R.id.link_quality));
        // Ending the call hides the bar.
        screen.findViewById(R.id.endcall_button).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.quality_bar));
    }

    @Test
    public void bluetoothGoesToAConnectedHeadsetElseAsksForOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        // The headset profile is given as a proxy with no connected device, so the first press
        // finds no headset.
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
        start("outgoing", "5550100");
        ToggleButton bluetooth = (ToggleButton) screen.findViewById(R.id.bluetooth_button);

        // No headset: the settings open, and back from them with still none the toggle goes off.
        bluetooth.performClick();
        // With no connected headset the screen opens the system Bluetooth settings and sends
        // nothing.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
                Shadows.shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(sent().isEmpty());
        // The proxy is set again before each step that asks the adapter for the headset profile.
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Returning from the settings with still no headset turns the toggle off and sends
        // "stop_bluetooth" as the first command.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(bluetooth.isChecked());
        assertEquals(List.of("from_call=stop_bluetooth"), sent());

        // A connected headset takes the call.
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
        bluetooth.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("from_call=start_bluetooth", sent().get(1));
    }

    @Test
    public void bluetoothGoesBackOffOnAPhoneWithoutIt() {
        // On an adapter that reports no Bluetooth support, a press flips the toggle back off at
        // once and sends nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start("outgoing", "5550100");
        ToggleButton bluetooth = (ToggleButton) screen.findViewById(R.id.bluetooth_button);
        bluetooth.performClick();
        assertFalse(bluetooth.isChecked());
        assertTrue(sent().isEmpty());
    }
}
