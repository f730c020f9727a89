/*
 * Holds one static volatile mode, so a write on one thread is seen by readers on any other.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * Media settings of the running call, shared with the dialer engine's media layer. The call
 * screen starts every call in mode 0.
 */
public final class MediaSettings {

    public static volatile int mode = 0;

    private MediaSettings() {
    }
}
