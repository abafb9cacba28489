/*
 * Blank parameter text becomes empty, and other text gets a leading comma, so "a=1" becomes
 * ",a=1".
 */
package com.zendeno.integrations.idea.runner

private fun prefixComma(s: String) = when {
    s.isBlank() -> ""
    else -> ",$s"
}

fun formatParameters(s: String) = prefixComma(s)
