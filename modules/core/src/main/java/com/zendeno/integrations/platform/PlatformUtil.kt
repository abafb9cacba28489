/*
 * Detects Windows and macOS from the os.name property, which is read once and lowercased.
 */
package com.zendeno.integrations.platform

object PlatformUtil {

    private val osName = System.getProperty("os.name").lowercase()

    @JvmStatic fun isWindows() = osName.startsWith("windows")

    @JvmStatic fun isMacOS() = osName.startsWith("mac")
}
