package com.zendeno.integrations.handlers

/**
 * Receives the output lines of a profiling session.
 */
interface OutputHandler {
    fun log(line: String)
}
