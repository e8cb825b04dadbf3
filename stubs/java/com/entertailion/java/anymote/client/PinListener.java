// Stand-in for the Anymote client library (not served by any registry here): the answer to a PIN request (the stand-in does no pairing).
package com.entertailion.java.anymote.client;

/**
 * Handed to InputListener.onPinRequired.
 */
public interface PinListener {
}
