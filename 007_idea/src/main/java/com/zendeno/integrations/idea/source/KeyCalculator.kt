package com.zendeno.integrations.idea.source

/**
 * getKey may return null, so callers must handle a missing key.
 */
interface KeyCalculator {
    fun matchesKey(key: String): Boolean
    fun getKey(): String?
}
