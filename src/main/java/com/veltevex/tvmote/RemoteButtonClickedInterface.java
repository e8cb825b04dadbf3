package com.veltevex.tvmote;

/**
 * Told of a tap on one remote button.
 */
public interface RemoteButtonClickedInterface {
    void clicked(Button button);
}
