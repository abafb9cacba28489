/*
 * Wraps a native Windows helper library loaded through JNI. The external methods work only after
 * loadNativeLibrary has loaded that library. allowForegroundWindow and getShortPath check for
 * Windows, catch and print errors, and getShortPath falls back to the path it was given.
 * loadNativeLibrary makes one load attempt and reports the cached outcome on every call.
 */
package com.zendeno.integrations.util

import com.zendeno.integrations.launcher.enabledCheck
import com.zendeno.integrations.platform.PlatformUtil
import java.io.File

object NativeWindows {

    fun isAvailable(): Boolean {
        return getPid0()
    }

    private fun allowForeground(pid: Int): Boolean {
        return allowSetForegroundWindow0(pid)
    }

    fun allowForegroundWindow(pid: Int, loadWin32Library: () -> Boolean) {
        // The short-circuit means the loader callback runs only on Windows with a nonzero pid.
        if (PlatformUtil.isWindows() && pid != 0 && loadWin32Library()) {
            try {
                NativeWindows.allowForeground(pid)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun getShortPath(longPath: String): String {
        // If the platform or enabledCheck fails, or the native call throws, longPath comes back
        // unchanged.
        if (PlatformUtil.isWindows() && enabledCheck()) {
            try {
                return getShortPathName0(longPath)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        return longPath
    }

    @Synchronized
    fun loadNativeLibrary(libDirectory: File?): Boolean {
        // Only the first call tries to load. Later calls return the cached result even when given
        // a different directory.
        if (!loadAttempted) {
            loadAttempted = true

            if (libDirectory != null) {
                try {
                    // On a 64-bit JVM this yields "winhelper64.dll".
                    val libBasename =
                      "winhelper" + (if (is64Bit) "64" else "32") + ".dll"

                    var file = File(libDirectory, libBasename)
                    if (!file.isFile) {
                        // If the file is not found directly in the directory, the lib subdirectory
                        // is tried next.
                        file = File(libDirectory, "lib/$libBasename")
                    }

                    if (file.isFile) {
                        System.load(file.absolutePath)
                        libraryLoaded = true
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        return libraryLoaded
    }

    private fun reset() {
    }

    private external fun getPid0(): Boolean

    private external fun allowSetForegroundWindow0(pid: Int): Boolean

    private external fun getShortPathName0(path: String): String

    /**
     * Architectures such as "amd64" or "x86_64" count as 64-bit.
     */
    private val is64Bit = System.getProperty("os.arch").contains("64")

    private var loadAttempted = false
    private var libraryLoaded = false

}
