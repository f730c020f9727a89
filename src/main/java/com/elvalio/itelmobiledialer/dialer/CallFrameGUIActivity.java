/*
 * Runs the in-call screen. It shows the other party's number, contact name and photo, and offers
 * either accept/decline or an end-call button. Each user action (accept, reject, mute, speaker,
 * bluetooth, sound, keypad digit) becomes one string extra on a local broadcast with action
 * "com.elvalio.itelmobiledialer.dialerguiintent", and a receiver registered in onCreate takes
 * broadcasts from the dialer. onCreate resets shared static state, wires views and listeners, and
 * acquires wake and wifi locks plus the proximity listener; onDestroy releases them and sends stop
 * messages for toggles still checked. The static helpers take the activity as a parameter and act
 * on its fields.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.itelmobiledialer.media.MediaSettings;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Proximity readings arrive in onSensorChanged through the Handler built in onCreate on the UI
 * thread, so that callback may touch views directly.
 */
public class CallFrameGUIActivity extends Activity implements SensorEventListener {
    /**
     * Static, so it outlives any one screen; onCreate resets it to false and only setSpeakerOn
     * changes it. volatile makes each write visible to other threads at once.
     */
    public static volatile boolean speakerOn = false;
    TextView linkQualityText;
    ImageView linkQualityImage;
    private ImageView soundControlButton;
    private ViewGroup soundControlPanel;
    private SeekBar inControlBar;
    private SeekBar outControlBar;
    private int previousVolumeStream;
    private WifiManager.WifiLock wifiLock;
    int pendingStatusCode;
    int pendingRequestCode;
    private int callState = 1;
    DtmfPlayer dtmfPlayer;
    int pendingCount;
    ToggleButton bluetoothButton;
    private ToggleButton speakerButton;
    private ToggleButton muteButton;
    private LinearLayout muteButtonBack;
    private LinearLayout bluetoothButtonBack;
    private LinearLayout speakerButtonBack;
    private LinearLayout soundButtonBack;
    private ToggleButton soundButton;
    BluetoothAdapter bluetoothAdapter = null;
    private TextView enterNumberText;
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Set by requestBluetoothReconnect and read once, then cleared, in the next onResume.
     */
    boolean needBluetoothReconnect = false;
    PowerManager.WakeLock wakeLock = null;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private LinearLayout endCallButtonSpace;
    private LinearLayout acceptDeclineButtonSpace;
    TextView timerText;
    private TextView numberText;
    private TextView nameText;
    private ImageView contactImage;
    private BluetoothProfile.ServiceListener bluetoothListener;
    private Handler handler;
    LinearLayout qualityBar;
    private final boolean pause = false;
    TextView statusText;
    private boolean soundControlVisible = false;
    /**
     * Resource id names of the seek-bar labels now drawn green, so the next change can turn the
     * same label white again.
     */
    String inControlId = "in_control_1";
    String outControlId = "out_control_1";
    private MultiDirectionSlidingDrawer dialpadDrawer;
    ImageView handleImage;
    /**
     * Cleared to 0 both in onCreate and by resetQualityScore.
     */
    int lastQualityScore = 0;
    /**
     * Divides the missing-packet count in updateLinkQuality; the result is compared against 20 and
     * 40.
     */
    private final int missingDivisor = 5;
    BluetoothHeadset bluetoothHeadset;
    /**
     * Hides the bar at once, then posts a HideQualityRunnable that runs on the UI handler 200 ms
     * later.
     */
    final void hideQualityBarDelayed() {
        qualityBar.setVisibility(View.INVISIBLE);
        handler.postDelayed(new HideQualityRunnable(this), 200);
    }

    /**
     * Any bar whose id is not in_control counts as the out bar. The label's view id is looked up
     * at run time from its stored name, so the name must match an id in the app's resources.
     */
    static void resetSeekLabelColor(CallFrameGUIActivity activity, SeekBar bar) {
        String labelId;
        if (bar.getId() == R.id.in_control) {
            labelId = activity.inControlId;
        } else {
            labelId = activity.outControlId;
        }
        if (labelId != null) {
            ((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
                    .setTextColor(Color.WHITE);
        }
    }

    /**
     * Builds the label name from the level, e.g. the in bar at level 3 gives "in_control_3". It
     * also stores the name so resetSeekLabelColor later whitens the same label. A TextView with
     * that id name must exist for every level passed in, because the found view is used without a
     * null check.
     */
    static void highlightSeekLabel(CallFrameGUIActivity activity, SeekBar bar, int level) {
        String labelId;
        if (bar.getId() == R.id.in_control) {
            labelId = "in_control_" + level;
            activity.inControlId = labelId;
        } else {
            labelId = "out_control_" + level;
            activity.outControlId = labelId;
        }
        ((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
                .setTextColor(Color.GREEN);
    }

    /**
     * Sends only the message; the mute toggle's own checked state is left as the caller set it.
     */
    static void setMuted(CallFrameGUIActivity activity, boolean muted) {
        if (muted) {
            activity.sendGuiBroadcast("from_call", "start_mute");
        } else {
            activity.sendGuiBroadcast("from_call", "stop_mute");
        }
    }

    /**
     * Each message carries a single key/value extra. LocalBroadcastManager delivers it only to
     * receivers inside this app's process.
     */
    final void sendGuiBroadcast(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Enabling has three outcomes. With no adapter, the toggle is reset. With the adapter off, the
     * system enable dialog opens and onActivityResult continues. With it on, the headset is
     * reached directly. Disabling always broadcasts stop_bluetooth.
     */
    final void setBluetoothEnabled(boolean enabled) {
        if (enabled) {
            // A phone without bluetooth has no adapter: the toggle goes back off.
            if (bluetoothAdapter == null) {
                bluetoothButton.setChecked(false);
            } else if (!bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 100 is the value onActivityResult matches to resume this flow.
                startActivityForResult(intent, 100);
            } else {
                // From Honeycomb on, the headset profile proxy is requested asynchronously and
                // BluetoothProfileListener receives the result. Older versions skip the proxy and
                // broadcast start_bluetooth at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    bluetoothListener = new BluetoothProfileListener(this);
                    bluetoothAdapter.getProfileProxy(this, bluetoothListener, BluetoothProfile.HEADSET);
                } else {
                    Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
                    sendGuiBroadcast("from_call", "start_bluetooth");
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
            sendGuiBroadcast("from_call", "stop_bluetooth");
        }
    }

    private void acceptCall() {
        sendGuiBroadcast("from_call", "accept");
    }

    private void endCall() {
        sendGuiBroadcast("from_call", "reject");
        // The quality bar is hidden on every path that ends the call from this screen.
        hideQualityBarDelayed();
    }

    /**
     * The static flag is updated right after its broadcast, so other code reading speakerOn sees
     * the state just requested.
     */
    static void setSpeakerOn(CallFrameGUIActivity activity, boolean on) {
        if (on) {
            activity.sendGuiBroadcast("from_call", "start_speaker");
            speakerOn = true;
        } else {
            activity.sendGuiBroadcast("from_call", "stop_speaker");
            speakerOn = false;
        }
    }

    /**
     * Points the volume keys at the voice-call stream and swaps the accept/decline row for the
     * end-call row.
     */
    final void showOutgoingCallLayout() {
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
        findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
    }

    /**
     * The flag is inverted relative to the message: off == true sends stop_sound.
     */
    static void setSoundOff(CallFrameGUIActivity activity, boolean off) {
        if (off) {
            activity.sendGuiBroadcast("from_call", "stop_sound");
        } else {
            activity.sendGuiBroadcast("from_call", "start_sound");
        }
    }

    // Shows the link quality from the share of missing media packets.
    static void updateLinkQuality(CallFrameGUIActivity activity) {
        // With nothing received, the counters are not reset, so missing packets keep counting
        // toward the next check.
        if (MediaQualityMonitor.getReceivedCount() == 0) {
            activity.linkQualityText.setText(activity.getString(R.string.quality_network_error));
            activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            // Integer division; e.g. 150 missing gives 30, which falls in the medium band, while
            // 100 gives 20 and still reads good.
            int missingPercent = MediaQualityMonitor.getMissingCount() / activity.missingDivisor;
            // Both counters restart so each call measures only the packets since the previous
            // call.
            MediaQualityMonitor.resetMissingCount();
            MediaQualityMonitor.resetReceivedCount();
            Log.i("devuser", "missing % is " + missingPercent);
            if (missingPercent <= 20) {
                activity.linkQualityText.setText(activity.getString(R.string.quality_good));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
            } else if (missingPercent <= 40) {
                activity.linkQualityText.setText(activity.getString(R.string.quality_medium));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
            } else {
                activity.linkQualityText.setText(activity.getString(R.string.quality_poor));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
            }
        }
    }

    /**
     * Returns 0 alongside the reset, letting callers use it as a value.
     */
    static int resetQualityScore(CallFrameGUIActivity activity) {
        activity.lastQualityScore = 0;
        return 0;
    }

    /**
     * Only raises the flag; the headset reconnection itself waits for onResume.
     */
    static boolean requestBluetoothReconnect(CallFrameGUIActivity activity) {
        activity.needBluetoothReconnect = true;
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the bluetooth enable request is handled. A refusal unchecks the toggle; acceptance
        // re-enters setBluetoothEnabled, which now finds the adapter on.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK)
                setBluetoothEnabled(true);
            else
                bluetoothButton.setChecked(false);
        }
    }

    /**
     * Dispatches on view id; ids not listed fall through to the default and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endcall_button:
                endCall();
                break;
            case R.id.accept_button:
                acceptCall();
                break;
            case R.id.decline_button:
                // Declining an incoming call sends the same reject message as ending a call.
                endCall();
                break;
            case R.id.sound_control_button:
            // The gain button and the panel's close button share one toggle. The flag flips after
            // the views change, so it always describes the panel's new state.
            case R.id.close_button:
                if (!soundControlVisible) {
                    soundControlButton.setImageResource(R.drawable.gain_on);
                    soundControlPanel.setVisibility(View.VISIBLE);
                } else {
                    soundControlButton.setImageResource(R.drawable.gain_off);
                    soundControlPanel.setVisibility(View.GONE);
                }
                soundControlVisible = !soundControlVisible;
                break;

            // Each keypad key does three things: it sends the character as a send_dtmf extra,
            // appends it to the on-screen digits and plays a local tone.
            case R.id.cp_one:
                sendGuiBroadcast("send_dtmf", "1");
                enterNumberText.setText(enterNumberText.getText().toString() + "1");
                dtmfPlayer.play(1);
                break;
            case R.id.cp_two:
                sendGuiBroadcast("send_dtmf", "2");
                enterNumberText.setText(enterNumberText.getText().toString() + "2");
                dtmfPlayer.play(2);
                break;
            case R.id.cp_three:
                sendGuiBroadcast("send_dtmf", "3");
                enterNumberText.setText(enterNumberText.getText().toString() + "3");
                dtmfPlayer.play(3);
                break;
            case R.id.cp_four:
                sendGuiBroadcast("send_dtmf", "4");
                enterNumberText.setText(enterNumberText.getText().toString() + "4");
                dtmfPlayer.play(4);
                break;
            case R.id.cp_five:
                sendGuiBroadcast("send_dtmf", "5");
                enterNumberText.setText(enterNumberText.getText().toString() + "5");
                dtmfPlayer.play(5);
                break;
            case R.id.cp_six:
                sendGuiBroadcast("send_dtmf", "6");
                enterNumberText.setText(enterNumberText.getText().toString() + "6");
                dtmfPlayer.play(6);
                break;
            case R.id.cp_seven:
                sendGuiBroadcast("send_dtmf", "7");
                enterNumberText.setText(enterNumberText.getText().toString() + "7");
                dtmfPlayer.play(7);
                break;
            case R.id.cp_eight:
                sendGuiBroadcast("send_dtmf", "8");
                enterNumberText.setText(enterNumberText.getText().toString() + "8");
                dtmfPlayer.play(8);
                break;
            case R.id.cp_nine:
                sendGuiBroadcast("send_dtmf", "9");
                enterNumberText.setText(enterNumberText.getText().toString() + "9");
                dtmfPlayer.play(9);
                break;
            case R.id.cp_star:
                sendGuiBroadcast("send_dtmf", "*");
                enterNumberText.setText(enterNumberText.getText().toString() + "*");
                // Tone indexes follow the digit value for 0 to 9; star uses 10 and hash uses 11.
                dtmfPlayer.play(10);
                break;
            case R.id.cp_zero:
                sendGuiBroadcast("send_dtmf", "0");
                enterNumberText.setText(enterNumberText.getText().toString() + "0");
                dtmfPlayer.play(0);
                break;
            case R.id.cp_hash:
                sendGuiBroadcast("send_dtmf", "#");
                enterNumberText.setText(enterNumberText.getText().toString() + "#");
                dtmfPlayer.play(11);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static and shared values from any earlier call are reset before the new screen is built.
        speakerOn = false;
        lastQualityScore = 0;
        MediaSettings.mode = 0;
        MediaState.state = 0;

        // Saved so onDestroy can hand the volume keys back to the stream they had before this
        // screen.
        previousVolumeStream = getVolumeControlStream();
        setContentView(R.layout.callframe);
        handler = new Handler();
        qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
        qualityBar.setVisibility(View.INVISIBLE);
        linkQualityText = (TextView) findViewById(R.id.link_quality);
        linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);
        soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
        soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
        dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
        handleImage = (ImageView) findViewById(R.id.handle);
        dialpadDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
        dialpadDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
        endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
        acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
        statusText = (TextView) findViewById(R.id.statustview);
        timerText = (TextView) findViewById(R.id.timertview);
        numberText = (TextView) findViewById(R.id.numtview);
        nameText = (TextView) findViewById(R.id.nametview);
        enterNumberText = (TextView) findViewById(R.id.enternumber);
        contactImage = (ImageView) findViewById(R.id.contact_image);
        muteButton = (ToggleButton) findViewById(R.id.mute_button);
        muteButton.setOnCheckedChangeListener(new MuteCheckedListener(this));
        bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
        bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedListener(this));
        speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
        speakerButton.setOnCheckedChangeListener(new SpeakerCheckedListener(this));
        soundButton = (ToggleButton) findViewById(R.id.sound_button);
        soundButton.setOnCheckedChangeListener(new SoundCheckedListener(this));
        muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
        bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
        speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
        soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);
        inControlBar = (SeekBar) findViewById(R.id.in_control);
        inControlBar.setOnSeekBarChangeListener(new InControlSeekListener(this));
        outControlBar = (SeekBar) findViewById(R.id.out_control);
        outControlBar.setOnSeekBarChangeListener(new OutControlSeekListener(this));

        // The button set depends on the platform version. Before Gingerbread it shows mute and
        // sound. Gingerbread up to Honeycomb shows mute and bluetooth. Honeycomb and later shows
        // mute, speaker and bluetooth. Each toggle's background layout is shown or hidden with it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            muteButtonBack.setVisibility(View.VISIBLE);
            soundButtonBack.setVisibility(View.VISIBLE);
            speakerButtonBack.setVisibility(View.GONE);
            bluetoothButtonBack.setVisibility(View.GONE);
            muteButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            bluetoothButton.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            muteButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            bluetoothButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.GONE);
            muteButtonBack.setVisibility(View.VISIBLE);
            speakerButtonBack.setVisibility(View.GONE);
            bluetoothButtonBack.setVisibility(View.VISIBLE);
            soundButtonBack.setVisibility(View.GONE);
        } else {
            muteButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
            bluetoothButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.GONE);
            muteButtonBack.setVisibility(View.VISIBLE);
            speakerButtonBack.setVisibility(View.VISIBLE);
            bluetoothButtonBack.setVisibility(View.VISIBLE);
            soundButtonBack.setVisibility(View.GONE);
        }
        dtmfPlayer = new DtmfPlayer();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Default layout is accept/decline. It stays unless the from_dialer extra says "outgoing";
        // a missing or unknown extra keeps it.
        acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
        endCallButtonSpace.setVisibility(View.GONE);
        // Registered here and unregistered in onDestroy, so dialer broadcasts reach this screen
        // only while it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

        String caller = getIntent().getStringExtra("from_dialer");
        if (caller != null) {
            if (caller.compareTo("incoming") == 0) {
                statusText.setText(getString(R.string.incoming_call));
                // While an incoming call rings, the volume keys change the ring stream.
                setVolumeControlStream(AudioManager.STREAM_RING);
                findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
                findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
            } else if (caller.compareTo("outgoing") == 0) {
                statusText.setText(getString(R.string.calling));
                showOutgoingCallLayout();
            }
        }
        String dialed = getIntent().getStringExtra("number");
        numberText.setText(dialed);
        // Falls back to the localized "unknown" string when no contact matches the number.
        String name = ContactUtil.getContactName(this, dialed);
        if (name == null)
            name = getString(R.string.unknown);
        nameText.setText(name);
        // A stored bitmap is preferred, then a photo URI; with neither, the layout's default image
        // stays.
        Bitmap photo = ContactUtil.getContactPhoto(this, dialed);
        if (photo == null) {
            Uri uri = ContactUtil.getContactPhotoUri(this, dialed);
            if (uri != null)
                contactImage.setImageURI(uri);
        } else {
            contactImage.setImageBitmap(photo);
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If creating the wake lock throws, wakeLock stays null, and every later use checks for
        // null.
        try {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "MobileDialer");
        } catch (Exception e) {
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // With fromDialogue set, the call is accepted as soon as the screen opens, with no button
        // press.
        boolean fromDialogue = getIntent().getBooleanExtra("fromDialogue", false);
        if (fromDialogue) {
            acceptCall();
        }

        // Passing the handler makes sensor callbacks run on the UI thread.
        sensorManager.registerListener(this,
                proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        if (wakeLock != null)
            wakeLock.acquire();
        // These flags let the screen appear over the lock screen, turn the display on and keep it
        // on for the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A full wifi lock keeps the radio active for the call. Failure is only logged, and
        // onDestroy checks for null.
        try {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
            wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }

    }

    @Override
    protected void onDestroy() {
        setVolumeControlStream(previousVolumeStream);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
        // Each feature still switched on through this screen gets its matching stop message as the
        // screen goes away.
        if (speakerButton.isChecked())
            sendGuiBroadcast("from_call", "stop_speaker");

        if (muteButton.isChecked())
            sendGuiBroadcast("from_call", "stop_mute");

        if (bluetoothButton.isChecked())
            sendGuiBroadcast("from_call", "stop_bluetooth");

        sensorManager.unregisterListener(this);
        // isHeld is checked first because releasing a reference-counted lock that is not held
        // throws.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dial keys and delete are consumed and ignored here. The call key accepts and the end key
        // ends the call; every other key returns false so default handling applies.
        final char c = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
        if (c >= '0' && c <= '9' || c == '#' || c == '*' || keyCode == KeyEvent.KEYCODE_DEL) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            acceptCall();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            endCall();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppState.activityResumed();
        // A pending reconnect asks again for the headset proxy, through
        // ResumeBluetoothProfileListener, only when bluetooth is still on. If it was switched off
        // meanwhile, the toggle is unchecked instead.
        if (needBluetoothReconnect && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && bluetoothAdapter.isEnabled()) {
            bluetoothListener = new ResumeBluetoothProfileListener(this);
            bluetoothAdapter.getProfileProxy(this, bluetoothListener, BluetoothProfile.HEADSET);
        } else if (needBluetoothReconnect && !bluetoothAdapter.isEnabled()) {
            bluetoothButton.setChecked(false);
        }
        // Cleared on every resume, so one request triggers at most one reconnect attempt.
        needBluetoothReconnect = false;
    }

    // Hides the content while the proximity sensor reports something close to the screen.
    @Override
    public void onSensorChanged(SensorEvent event) {
        Window window = getWindow();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        ViewGroup root = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        View contentView = root.getChildAt(0);
        // A reading above 0 is treated as nothing near, and the content is shown. A reading of 0
        // hides the content and sets the fullscreen flag until the next event.
        if (event.values[0] > 0) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            contentView.setVisibility(View.VISIBLE);
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            contentView.setVisibility(View.INVISIBLE);
        }
        // Changes to the copied layout params take effect only when written back to the window.
        window.setAttributes(params);
    }

    /**
     * Built when the activity is constructed with a reference to it, and registered in onCreate
     * for dialer broadcasts.
     */
    private BroadcastReceiver dialerReceiver = new DialerBroadcastReceiver(this);
}
