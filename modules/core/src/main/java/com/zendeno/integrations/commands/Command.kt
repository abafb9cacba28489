/*
 * Root of all commands. It holds a session id, storing null as an empty string, and a
 * legacy-request conversion that yields null unless overridden.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.protocol.AbstractRequest

abstract class Command(sessionId: String?) {

    @Serialize var sessionId: String = sessionId ?: ""

    open fun toLegacyRequest(): AbstractRequest? = null
}
