/*
 * Callback that receives the file path of a saved recording from the sound panel.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Told by the sound panel (AudioRecorderFragment) when a recording is saved.
 */
public interface OnMessageEventListener {
    void onAudioRecorded(String filePath);
}
