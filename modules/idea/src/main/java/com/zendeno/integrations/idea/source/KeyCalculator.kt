package com.zendeno.integrations.idea.source

/**
 * jvmKey may return null, so callers must handle a missing key.
 */
interface KeyCalculator {
    fun keyMatches(methodNameAndSignatureKey: String): Boolean
    fun jvmKey(): String?
}
