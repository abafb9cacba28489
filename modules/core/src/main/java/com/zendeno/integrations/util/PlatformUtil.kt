package com.zendeno.integrations.util

import java.io.File

/**
 * What a launch needs to know of this platform to put the ZendeNo agent's native directory on the
 * library path.
 */
object PlatformUtil {

    @JvmStatic fun isEnvironmentAvailable() = true

    @JvmStatic fun getEnvironment(): Map<String, String> = System.getenv()

    @JvmStatic fun isCaseInsensitiveEnvironment() = com.zendeno.integrations.platform.PlatformUtil.isWindows()

    @JvmStatic fun getLibraryPathVariableName() = when {
        com.zendeno.integrations.platform.PlatformUtil.isWindows() -> "PATH"
        com.zendeno.integrations.platform.PlatformUtil.isMacOS() -> "DYLD_LIBRARY_PATH"
        else -> "LD_LIBRARY_PATH"
    }

    /**
     * The library's directory below the ZendeNo install directory, e.g. "bin/linux-x64".
     */
    @JvmStatic fun getNativeLibraryPath(agentLibrary: String) = "bin" + File.separator + getPlatformDir(agentLibrary)

    /**
     * The directory of the library below the bin directory: the one an -agentpath names, else this
     * platform's.
     */
    @JvmStatic fun getPlatformDir(agentLibrary: String): String {
        File(agentLibrary).parentFile?.let { return it.name }
        val os = when {
            com.zendeno.integrations.platform.PlatformUtil.isWindows() -> "windows"
            com.zendeno.integrations.platform.PlatformUtil.isMacOS() -> "macos"
            else -> "linux"
        }
        return os + if (System.getProperty("os.arch").contains("64")) "-x64" else "-x86"
    }

    /**
     * The library of an -agentlib: or -agentpath: option, without its options,
     * e.g. "-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=port=1" gives the path of the library.
     */
    @JvmStatic fun parseAgentLibrary(agentOptions: String): String {
        val option = agentOptions.trim().removeSurrounding("\"")
        return option.substringAfter(":").substringBefore("=")
    }
}
