/*
 * Holds one mutable static string shared across screens; the private constructor keeps the class
 * from being instantiated.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * The dialer's own screen. The screens here read only its status line, which the dialer engine
 * sets (registration state and the like).
 */
public final class ITelMobileDialerGUI {

    /** The dialer's current status line; empty until the engine sets it. */
    public static String statusText = "";

    private ITelMobileDialerGUI() {
    }
}
