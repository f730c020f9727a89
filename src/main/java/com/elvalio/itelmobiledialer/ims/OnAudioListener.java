/*
 * Callback the file panel uses to report the chosen attachment type.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Told by the file panel (MultimediaShareFragment) which attachment source was picked: 0 photo,
 * 1 video, 2 gallery image, 3 file chooser.
 */
public interface OnAudioListener {
    void showAttachmentPicker(int type);
}
