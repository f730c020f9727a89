/*
 * Reads call_state from each engine broadcast and updates the call screen's views. One Handler on
 * the main looper drives the timer: tick writes the time elapsed since connectedAt and reposts
 * itself for the next whole second, and every QUALITY_SECONDS it shows the quality bar and
 * refreshes the link quality. The ended state cancels tick before the screen closes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Applies to the call screen what the dialer engine sends on com.elvalio.dialer.broadcastfromdialer.
 * The engine tells the state of the call in the extra "call_state":
 * <ul>
 * <li>"ringing": the other side rings (status text ringing);</li>
 * <li>"connected": the call is up: status text connected, the in-call layout (end-call key), the
 * timer starts and the quality bar shows the link quality every QUALITY_SECONDS;</li>
 * <li>"ended": the call is over: status text call_ended, the timer stops and the screen closes.</li>
 * </ul>
 * Other values are ignored.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver {

    /** At 50 media packets a second, 10 s are the 500 packets whose missing count / 5 is a percentage. */
    static final int QUALITY_SECONDS = 10;

    final CallFrameGUIActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long connectedAt;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once the screen is closing, so a tick already queued leaves the views
            // of a finishing activity alone.
            if (activity.isFinishing())
                return;
            // uptimeMillis is the clock that postAtTime uses, so the two agree; seconds are
            // truncated, so 12.35 s shows as 12.
            long seconds = (SystemClock.uptimeMillis() - connectedAt) / 1000;
            activity.timerText.setText(ImageFileUtil.formatCallDuration(seconds));
            // seconds > 0 skips the first tick at connect; with 10, the bar updates at 10, 20 and
            // 30 s.
            if (seconds > 0 && seconds % QUALITY_SECONDS == 0) {
                activity.qualityBar.setVisibility(View.VISIBLE);
                CallFrameGUIActivity.updateLinkQuality(activity);
            }
            // Aimed at the next whole second counted from connect rather than 1000 ms from now, so
            // delays do not add up: connected at 5000 ms and ticking at 17350 ms (seconds 12), the
            // next run is at 18000.
            handler.postAtTime(this, connectedAt + (seconds + 1) * 1000);
        }
    };

    DialerBroadcastReceiver(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("call_state");
        if ("ringing".equals(state)) {
            activity.statusText.setText(activity.getString(R.string.ringing));
        } else if ("connected".equals(state)) {
            activity.statusText.setText(activity.getString(R.string.connected));
            activity.showOutgoingCallLayout();
            connectedAt = SystemClock.uptimeMillis();
            // Removing first means a repeated connected broadcast restarts the count without
            // leaving two chains running.
            handler.removeCallbacks(tick);
            tick.run();
        } else if ("ended".equals(state)) {
            activity.statusText.setText(activity.getString(R.string.call_ended));
            // Stops the timer before the screen closes, so no tick fires afterwards.
            handler.removeCallbacks(tick);
            activity.hideQualityBarDelayed();
            activity.finish();
        }
    }
}
