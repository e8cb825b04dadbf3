// Stand-in for the Anymote client library (not served by any registry here): the platform an AnymoteClientService is created for.
package com.entertailion.java.anymote.client;

/**
 * The platform (Android, desktop, ...) the client runs on.
 */
public interface Platform {
}
