/*
 * Holds one static volatile state value, visible across threads as soon as it is written.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * State of the running call's media, shared with the dialer engine's media layer; the call screen
 * starts every call from state 0.
 */
public final class MediaState {

    public static volatile int state = 0;

    private MediaState() {
    }
}
