package com.zendeno.common

import com.zendeno.integrations.platform.PlatformUtil

/**
 * The layout of a ZendeNo installation on one operating system: where it is usually installed,
 * its bin directory for the profiled JVM and how it names the agent library.
 */
enum class Platform(
    private val title: String,
    val exampleInstallDir: String,
    val directoryName: String,
    private val binPrefix: String,
    private val windows: Boolean
) {
    LINUX_X86("Linux", "/opt/zendeno", "", "linux", false),
    WINDOWS("Windows", "C:\\Program Files\\ZendeNo", "", "windows", true),
    MACOS("macOS", "/Applications/ZendeNo.app", "Contents/Resources/app", "macos", false);

    /**
     * How the platform's shell refers to an environment variable, e.g. "$ZENDENO_HOME".
     */
    fun getEnvironmentVariable(name: String): String = if (windows) "%$name%" else "\$$name"

    fun getFileSeparator(): String = if (windows) "\\" else "/"

    fun getBinDirectory(is64Bit: Boolean): String = when (this) {
        MACOS -> binPrefix
        else -> binPrefix + if (is64Bit) "-x64" else "-x86"
    }

    fun getLibraryName(base: String): String = when (this) {
        WINDOWS -> "$base.dll"
        MACOS -> "lib$base.jnilib"
        LINUX_X86 -> "lib$base.so"
    }

    override fun toString() = title

    companion object {
        @JvmStatic
        fun getCurrentPlatform(): Platform = when {
            PlatformUtil.isWindows() -> WINDOWS
            PlatformUtil.isMacOS() -> MACOS
            else -> LINUX_X86
        }
    }
}
