/*
 * Runnable that makes the panel's toolbar refresh its action states right away.
 */
package com.zendeno.integrations.idea

class ActionsUpdateTask(private val frontendPanel: FrontendPanel) : Runnable {
    override fun run() {
        frontendPanel.toolbar.updateActionsImmediately()
    }
}
