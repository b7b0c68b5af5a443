package com.BriraRio.constants;

/**
 * Thread subclass that can be canceled.
 */
public class CancellableThread extends Thread {
    private boolean cancelled = false;

    public boolean getCancelled() {
        return cancelled;
    }

    /**
     * Only sets the flag; running code must poll getCancelled to stop.
     */
    public void cancel() {
        cancelled = true;
    }
}
