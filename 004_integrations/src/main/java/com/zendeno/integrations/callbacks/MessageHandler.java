package com.zendeno.integrations.callbacks;

/**
 * A callback that receives messages.
 */
public interface MessageHandler {

    /**
     * Called with a message.
     */
    void onMessage(String message);

}
