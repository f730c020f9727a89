/*
 * Plays a short DTMF tone on the DTMF audio stream for one keypad key.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the key tone of the in-call keypad: 0 to 9 for the digits, 10 for star, 11 for hash.
 */
public final class DtmfPlayer {

    private static final int TONE_MS = 150;

    /**
     * Volume 80 on ToneGenerator's scale of 0 to 100; each player owns its own generator.
     */
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    /**
     * key must be 0 to 11; the tone stops by itself after TONE_MS, which is 150 ms.
     */
    public void play(int key) {
        // ToneGenerator's DTMF tones use the same numbers: TONE_DTMF_0..9, TONE_DTMF_S, TONE_DTMF_P.
        toneGenerator.startTone(ToneGenerator.TONE_DTMF_0 + key, TONE_MS);
    }
}
