/*
 * Formats microsecond durations as seconds, milliseconds or microseconds, and writes numbers with
 * the default locale's grouping separator.
 */
package com.zendeno.integrations.idea.util

import java.text.DecimalFormatSymbols

private const val KILO = 1000
private const val MEGA = KILO * KILO
private const val HUNDRED = 100
private val GROUPING_SEPARATOR = (DecimalFormatSymbols().groupingSeparator)

fun formatDuration(micros: Long): String {
    val res = StringBuilder()
    // Above 100,000,000 µs it shows whole seconds, and above 100,000 µs whole milliseconds, both
    // truncated. For example, 150,000 µs gives "150 ms", while exactly 100,000 stays in µs.
    if (micros > HUNDRED * MEGA) {
        appendGrouped(res, micros / MEGA)
        res.append(" s")
    } else if (micros > HUNDRED * KILO) {
        appendGrouped(res, micros / KILO)
        res.append(" ms")
    } else {
        appendGrouped(res, micros)
        res.append(" µs")
    }
    return res.toString()
}

fun formatNumber(value: Long): String {
    val res = StringBuilder()
    appendGrouped(res, value)
    return res.toString()
}

// Inserts the locale's grouping separator every three digits, skipping a leading minus sign
private fun appendGrouped(res: StringBuilder, value: Long) {
    val text = value.toString()
    if (text.length > 3) {
        val chars = text.toCharArray()
        val offset = if (chars.isEmpty() || chars[0] != '-') 0 else 1
        for (i in chars.indices) {
            // A separator goes before each digit that has a multiple of three digits after it, but
            // never directly after the sign. For example, -1234567 becomes -1,234,567 when the
            // separator is a comma.
            if (i > offset && i != chars.size - 1 && (chars.size - i) % 3 == 0) {
                res.append(GROUPING_SEPARATOR)
            }
            res.append(chars[i])
        }
    } else {
        res.append(text)
    }
}
