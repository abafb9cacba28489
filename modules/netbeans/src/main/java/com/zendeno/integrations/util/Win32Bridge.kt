/*
 * Wraps native Windows helpers from a winhelper DLL: loadNativeLibrary loads it once, and the
 * external methods then report pid availability, grant foreground rights to a process and shorten
 * paths. The Windows-only calls check the platform first, and failures in native calls are printed
 * rather than thrown.
 */
package com.zendeno.integrations.util

import com.zendeno.integrations.launcher.enabledCheck
import com.zendeno.integrations.platform.PlatformUtil
import java.io.File

object Win32Bridge
{
    // Set on the first load attempt, so later calls return the cached libraryLoaded result even
    // when they pass a different folder.
    private var libraryAttempted: Boolean = false
    private var libraryLoaded: Boolean = false

    // Calling this only initializes the object
    @JvmStatic
    fun warmUp() {
    }

    val isPidAvailable: Boolean
        get() = getPid0()

    private fun allowSetForeground(pid: Int): Boolean {
        return allowSetForegroundWindow0(pid)
    }

    fun allowForegroundWindow(pid: Int, loadWin32Library: () -> Boolean) {
        if (PlatformUtil.isWindows()) {                     // check for Windows
            // The loader runs only on Windows with a nonzero pid, and the native call's result is
            // ignored.
            if (pid != 0 && loadWin32Library.invoke()) {
                try {
                    allowSetForeground(pid);
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getShortPath(longPath: String): String {
        if (PlatformUtil.isWindows() && enabledCheck()) {
            try {
                return getShortPathName0(longPath)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // Non-Windows platforms, a false enabledCheck or a native failure all return the input
        // unchanged.
        return longPath
    }

    @JvmStatic
    @Synchronized
    fun loadNativeLibrary(folder: File?): Boolean {
        if (!libraryAttempted) {
            libraryAttempted = true

            if (folder != null) {
                try {
                    // On a 64-bit os.arch, folder F gives F/winhelper64.dll, with
                    // F/lib/winhelper64.dll as the fallback.
                    val libraryName = "winhelper" + (if (is64Bit) "64" else "32") + ".dll"
                    var libraryFile = File(folder, libraryName)
                    if (!libraryFile.isFile) {
                        libraryFile = File(folder, "lib/" + libraryName)
                    }
                    if (libraryFile.isFile) {
                        System.load(libraryFile.absolutePath)
                        libraryLoaded = true
                    }
                } catch (e: Throwable) {
                    e.printStackTrace();
                }
            }
        }

        return libraryLoaded
    }

    private external fun getPid0(): Boolean

    private external fun allowSetForegroundWindow0(pid: Int): Boolean

    private external fun getShortPathName0(path: String): String

    private val is64Bit = System.getProperty("os.arch").contains("64")
}
