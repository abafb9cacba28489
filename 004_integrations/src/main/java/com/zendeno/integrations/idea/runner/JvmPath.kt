package com.zendeno.integrations.idea.runner

/**
 * A target JVM: whether it can be used, and a text describing it.
 */
interface JvmPath {
    val isAvailable: Boolean
    val description: String
}
