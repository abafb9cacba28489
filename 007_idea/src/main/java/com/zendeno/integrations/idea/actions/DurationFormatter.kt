/*
 * Formats durations given in microseconds, switching to milliseconds or seconds for large values
 * and grouping digits with the default locale's grouping separator. formatDuration picks the unit
 * and formatGrouped groups a bare number; both go through the same grouping routine.
 */
package com.zendeno.integrations.idea.actions

import java.text.DecimalFormatSymbols

private const val THOUSAND = 1000
private const val MILLION = THOUSAND * 1000
private const val HUNDRED =100

private val groupingSeparator=DecimalFormatSymbols().groupingSeparator

/**
 * Integer division truncates the value: 250,000 gives "250 ms", 150,000,000 gives "150 s", and
 * exactly 100,000 stays at "100,000 µs".
 */
fun formatDuration(duration: Long): String {
    val res=StringBuilder()
    when {
        duration>HUNDRED*MILLION -> {
            appendGrouped(res, duration/MILLION)
            res.append(" s");
        }
        duration>HUNDRED*THOUSAND -> {
            appendGrouped(res, duration/THOUSAND)
            res.append(" ms");
        }
        else -> {
            appendGrouped(res, duration)
            res.append(" \u00b5s");
        }
    }
    return res.toString()
}

fun formatGrouped(value: Long): String {
    val res = StringBuilder()
    appendGrouped(res, value)
    return res.toString();
}

/**
 * Puts a separator before each digit that has a multiple of three digits after it: 1234567 has
 * separators at indexes 1 and 4, giving "1,234,567".
 */
private fun appendGrouped(dest: StringBuilder, value: Long) {
    val s=value.toString()
    if(s.length>3) {
        val chars=s.toCharArray()
        // The minus sign is skipped, so -1234 becomes "-1,234", and -123 gets no separator after
        // its sign.
        val start=if(chars.isNotEmpty() && (chars[0]=='-')) 1 else 0
        for (i in chars.indices) {
            if (i>start && i != chars.size - 1 && (chars.size - i) % 3 == 0) {
                dest.append(groupingSeparator)
            }
            dest.append(chars[i])
        }
    } else dest.append(s);
}
