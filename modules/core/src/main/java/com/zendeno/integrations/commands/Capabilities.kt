/*
 * Serializable record of a process id and three capability flags, defaulting to 0 and false.
 */
package com.zendeno.integrations.commands

@Serialize
data class Capabilities(@Serialize val idePid: Int = 0, @Serialize val isSourceNavigation: Boolean = false, @Serialize val isBytecodeNavigation: Boolean = false, @Serialize val isDataHandler: Boolean = false)
