/*
 * Recording kinds whose toString returns the verbose label, such as memory.
 */
package com.zendeno.integrations.commands

enum class RecordingType (val verbose: String) {
    CPU("CPU"),
    MEMORY("memory");

    override fun toString(): String {
        return verbose
    }
}
