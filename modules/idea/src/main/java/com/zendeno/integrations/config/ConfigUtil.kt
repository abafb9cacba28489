package com.zendeno.integrations.config

import com.zendeno.integrations.idea.ZendeNoSettingsProvider
import com.zendeno.integrations.platform.PlatformUtil
import java.io.File

/**
 * The ZendeNo installation as the plug-in settings name it: the executable is bin/zendeno of the
 * installation directory.
 */
object ConfigUtil {

    fun getExecutablePath(): String? = ZendeNoSettingsProvider.getInstance().state.executablePath

    fun setExecutablePath(path: String) {
        ZendeNoSettingsProvider.getInstance().state.executablePath = path
    }

    /**
     * Configured once the stored executable exists.
     */
    fun isConfigured(): Boolean = getExecutablePath()?.let { File(it).exists() } ?: false

    /**
     * On macOS the application bundle, a folder, is chosen.
     */
    fun foldersSelectable(): Boolean = PlatformUtil.isMacOS()

    fun isExecutableName(name: String): Boolean = when {
        PlatformUtil.isWindows() -> name.equals("zendeno.exe", ignoreCase = true)
        PlatformUtil.isMacOS() -> name.endsWith(".app")
        else -> name == "zendeno"
    }

    fun getInstallLocation(): String =
        if (PlatformUtil.isMacOS()) "(the ZendeNo application)"
        else "(${File("bin", if (isWindows()) "zendeno.exe" else "zendeno")} in the ZendeNo installation directory)"

    fun findExecutableCandidate(): File = File(System.getProperty("user.home"))

    fun isValidJreHome(javaHome: String?): Boolean =
        javaHome != null && File(javaHome, if (isWindows()) "bin/java.exe" else "bin/java").isFile

    /**
     * The bin directory of the installation, the executable's folder.
     */
    fun getProfilerDir(): File = File(getExecutablePath() ?: "").absoluteFile.parentFile

    /**
     * Splits at blanks outside double quotes; the quotes are dropped.
     */
    fun splitArguments(arguments: MutableList<String>, line: String) {
        val current = StringBuilder()
        var quoted = false
        var inArgument = false
        for (c in line) {
            when {
                c == '"' -> { quoted = !quoted; inArgument = true }
                c.isWhitespace() && !quoted -> {
                    if (inArgument) arguments.add(current.toString())
                    current.setLength(0)
                    inArgument = false
                }
                else -> { current.append(c); inArgument = true }
            }
        }
        if (inArgument) arguments.add(current.toString())
    }

    fun isWindows(): Boolean = PlatformUtil.isWindows()
}
