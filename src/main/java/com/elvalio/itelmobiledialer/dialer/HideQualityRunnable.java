/*
 * Makes the quality bar INVISIBLE, which unlike GONE keeps its space in the layout, then resets
 * the stored quality score through the call screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Posted when a call ends: hides the quality bar again, should a quality reading have shown it in
 * between, and clears the last quality score.
 */
final class HideQualityRunnable implements Runnable {

    final CallFrameGUIActivity activity;

    HideQualityRunnable(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.qualityBar.setVisibility(View.INVISIBLE);
        CallFrameGUIActivity.resetQualityScore(activity);
    }
}
