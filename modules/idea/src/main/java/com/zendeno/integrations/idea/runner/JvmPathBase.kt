/*
 * Adds a nullable Java home directory to a JVM target.
 */
package com.zendeno.integrations.idea.runner

abstract class JvmPathBase : JvmPath {
    abstract val javaHome: String?
}
