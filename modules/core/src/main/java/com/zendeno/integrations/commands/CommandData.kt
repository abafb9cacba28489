/*
 * Wraps a single command for serialization, defaulting to a NoCommand instance.
 */
package com.zendeno.integrations.commands

@Serialize
data class CommandData(@Serialize val command: Command = NoCommand())
