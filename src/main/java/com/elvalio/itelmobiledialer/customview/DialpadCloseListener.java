/*
 * A single argument-free callback, fired once the pad has closed.
 */
package com.elvalio.itelmobiledialer.customview;

/**
 * Told by a DTMF pad when it has been closed, so its owner can restore the pad's toggle.
 */
public interface DialpadCloseListener {
	void onDialpadClosed();
}
