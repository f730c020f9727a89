package com.elvalio.itelmobiledialer.media;

/**
 * Media settings of the running call, shared with the dialer engine's media layer. The call
 * screen starts every call in mode 0 and sets the levels its gain sliders show (1 is the lowest).
 */
public final class MediaSettings {

    public static volatile int mode = 0;
    public static volatile int inGain = 1;
    public static volatile int outGain = 1;

    private MediaSettings() {
    }
}
