package com.zendeno.integrations.commands

/**
 * Handshake message: the protocol version ZendeNo chose, 0 when it refuses the IDE.
 */
@Serialize
class InitData(@Serialize val protocolVersion: Int) {
    private constructor() : this(0)
}
