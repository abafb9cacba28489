package com.zendeno.integrations.util

import java.lang.management.ManagementFactory

/**
 * Takes the number before '@' in the runtime name; returns 0 otherwise.
 */
fun getProcessId(): Int {
    try {
        val name = ManagementFactory.getRuntimeMXBean().name
        val value = name.indexOf('@')
        if (value > 0) {
            return name.substring(0, value).toInt()
        }
    } catch (t: Throwable) {
        t.printStackTrace()
    }
    return 0
}
