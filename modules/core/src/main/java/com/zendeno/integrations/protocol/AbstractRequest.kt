package com.zendeno.integrations.protocol

import com.zendeno.integrations.commands.Command
import java.io.Serializable

/**
 * A request of the legacy protocol, sent with Java serialization. id names the session.
 */
abstract class AbstractRequest : Serializable {

    var id: String = ""

    abstract fun toCommand(): Command?
}
