package com.zendeno.integrations.launcher

import com.zendeno.integrations.commands.Command

/**
 * Binds function to one command so it can be passed wherever a Runnable is expected.
 */
private class CommandRunnable(val function: (Command) -> Unit, val owner: IdeConnector, val command: Command) : Runnable {

    override fun run() {
        function.invoke(command)
    }
}
