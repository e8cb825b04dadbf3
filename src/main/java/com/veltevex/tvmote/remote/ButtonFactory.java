/*
 * Defines two distinct int constants: POWEROFF is 0 and EMPTY is 1.
 */
package com.veltevex.tvmote.remote;

public class ButtonFactory {

    public static final int POWEROFF = 0;
    public static final int EMPTY = 1;
}
