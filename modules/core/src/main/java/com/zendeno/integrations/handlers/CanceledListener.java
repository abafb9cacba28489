package com.zendeno.integrations.handlers;

/**
 * A callback for cancelled sessions.
 */
public interface CanceledListener {

    /**
     * Called with the id of a session ZendeNo cancelled.
     */
    void canceled(String sessionId);

}
