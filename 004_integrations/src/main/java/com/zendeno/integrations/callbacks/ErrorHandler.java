package com.zendeno.integrations.callbacks;

/**
 * A callback to be notified about errors.
 */
public interface ErrorHandler {

    /**
     * Called when an error occurs.
     */
    void onError(String message, Exception e);

}
