/*
 * Shared account state: a static registration flag plus one eagerly made instance whose public
 * fields any code can read or change.
 */
package com.elvalio.itelmobiledialer.signalling;

/**
 * What the screens know of the SIP account: whether the dialer engine is registered, which
 * services the account offers, and where profile pictures are kept.
 */
public final class SIPProvider {

    /** Set by the dialer engine while it is registered. */
    public static boolean registered;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final SIPProvider instance = new SIPProvider();

    /** Instant messaging is offered. */
    public boolean IM = true;
    /** File transfer is offered. */
    public boolean FILE_TRANSFER = true;
    /** Base URL of the profile-picture server; empty when the account has none. */
    public String profilePictureBaseUrl = "";

    /**
     * Private, so getInstance's object is the only instance.
     */
    private SIPProvider() {
    }

    public static SIPProvider getInstance() {
        return instance;
    }
}
