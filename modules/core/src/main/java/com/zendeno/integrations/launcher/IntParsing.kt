/*
 * Parses a nullable string to Int, returning null when absent or malformed.
 */
package com.zendeno.integrations.launcher

fun String?.parseInt(): Int? = parseIntOrNull(this)

private fun parseIntOrNull(s: String?): Int? {
    try {
        return s?.toInt()
    } catch (e: NumberFormatException) {
        return null
    }
}
