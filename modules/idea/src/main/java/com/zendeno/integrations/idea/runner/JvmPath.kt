/*
 * Defines a JVM target with an availability check and a description. JreHomePath uses its path for
 * both, and ConfigUtil judges whether it is available.
 */
package com.zendeno.integrations.idea.runner

import com.zendeno.integrations.config.ConfigUtil

interface JvmPath {
    val isAvailable: Boolean
    val description: String
}

class JreHomePath(private val path: String) : JvmPathBase() {
    override val isAvailable: Boolean
        get() = ConfigUtil.isValidJreHome(javaHome)

    override val description: String
        get() = javaHome

    override val javaHome: String
        get() = path
}
