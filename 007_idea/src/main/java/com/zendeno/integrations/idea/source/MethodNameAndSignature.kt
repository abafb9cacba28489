/*
 * Holds a method name paired with its JVM signature string.
 */
package com.zendeno.integrations.idea.source

data class MethodNameAndSignature(val name: String, val signature: String)
