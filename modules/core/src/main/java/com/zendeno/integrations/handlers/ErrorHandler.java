package com.zendeno.integrations.handlers;

/**
 * A callback to be notified about errors.
 */
public interface ErrorHandler {

    /**
     * Called when an error occurs.
     */
    void showError(String message, Exception e);

}
