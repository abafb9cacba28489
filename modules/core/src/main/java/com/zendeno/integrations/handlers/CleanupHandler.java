package com.zendeno.integrations.handlers;

/**
 * Undoes a temporary change when ZendeNo asks the IDE to clean up.
 */
public interface CleanupHandler {

    void cleanup();

}
