/*
 * Pairs a JVM method name with its descriptor, compared by value.
 */
package com.zendeno.integrations.idea.source

data class MethodNameAndSignature(val name: String, val signature: String)
