/*
 * Formats microsecond durations and plain counts as digit-grouped text, using the grouping
 * separator of the default locale, read once when the file's members load. A duration picks its
 * unit from its size and is truncated by integer division. Both public functions build their text
 * through the same grouping routine.
 */
package com.zendeno.integrations.idea.support

import java.text.DecimalFormatSymbols

private const val thousand = 1000
private const val million = thousand * thousand
private const val hundred = 100

private val groupingSeparator = DecimalFormatSymbols().groupingSeparator

internal fun formatDuration(duration: Long): String {
    val sb = StringBuilder()

    // Thresholds are strict: 100,000,000 µs stays "100,000 ms", and 123,456,789 µs becomes "123
    // s".
    when {
        duration > hundred * million -> {
            appendGrouped(sb, duration / million)
            sb.append(" s")
        }
        duration > hundred * thousand -> {
            appendGrouped(sb, duration / thousand)
            sb.append(" ms")
        }
        else -> {
            appendGrouped(sb, duration)
            sb.append(" µs")
        }
    }

    return sb.toString()
}

internal fun formatNumber(number: Long): String {
    val sb = StringBuilder()
    appendGrouped(sb, number)
    return sb.toString()
}

private fun appendGrouped(sb: StringBuilder, number: Long) {
    val numberStr = number.toString()
    if (numberStr.length > 3) {
        val chars = numberStr.toCharArray()
        val first = if (chars.isNotEmpty() && chars[0] == '-') 1 else 0

        for (i in chars.indices) {
            // A separator goes before each digit that has a multiple of three digits from it to
            // the end, never right after the sign: -1234567 gives -1,234,567.
            if (i > first && i != chars.size - 1 && (chars.size - i) % 3 == 0) {
                sb.append(groupingSeparator)
            }
            sb.append(chars[i])
        }
    } else {
        sb.append(numberStr)
    }
}
