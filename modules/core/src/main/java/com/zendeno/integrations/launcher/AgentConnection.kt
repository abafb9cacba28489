package com.zendeno.integrations.launcher

import com.zendeno.integrations.commands.Capabilities
import com.zendeno.integrations.commands.Command
import java.net.Socket

/**
 * One protocol of the link between the IDE and ZendeNo; each side calls its own init first.
 */
interface AgentConnection {

    fun initFromIDE(socket: Socket, capabilities: Capabilities): Boolean

    fun initFromZendeNo(socket: Socket): Capabilities?

    fun getZendeNoArguments(port: Int): List<String>

    fun writeCommand(command: Command)

    fun readCommand(): Command?

    fun invalidateClassCache(ids: Collection<Long>)
}
