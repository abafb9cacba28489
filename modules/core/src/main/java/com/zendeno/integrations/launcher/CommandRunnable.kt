/*
 * Adapts a command handler and one command into a Runnable that applies the handler to that
 * command.
 */
package com.zendeno.integrations.launcher

import com.zendeno.integrations.commands.Command

internal class CommandRunnable<C : Command>(val function: (C) -> Unit, val command: C) : Runnable {

    override fun run() {
        function.invoke(command)
    }
}
