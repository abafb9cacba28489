/*
 * Gives optional access to a Windows helper library. loadLibrary loads a winhelper DLL from a
 * working directory, and the wrappers call getPid0, allowSetForegroundWindow0 and
 * getShortPathName0 only after the Win32 flag is on and a loader reports success.
 */
package com.zendeno.integrations.util

import com.zendeno.integrations.config.FeatureFlags
import com.zendeno.integrations.loader.Win32LoadCheck
import java.io.File

object Win32Bridge {
    @JvmStatic
    fun init() {
        // Empty; calling it only forces this object to be initialized.
    }

    fun getPid(): Boolean {
        return getPid0()
    }

    private fun allowForeground(winPid: Int): Boolean {
        return allowSetForegroundWindow0(winPid)
    }

    fun allowForegroundIfLoaded(winPid: Int, loadWin32Library: () -> Boolean) {
        // The && chain runs loadWin32Library only after the flag and a nonzero winPid both pass.
        if (FeatureFlags.isWin32Enabled() && winPid != 0 && loadWin32Library()) {
            try {
                allowForeground(winPid)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    fun getShortPath(longPath: String): String {
        if (FeatureFlags.isWin32Enabled() && Win32LoadCheck.getLoader().invoke()) {
            try {
                return getShortPathName0(longPath)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        // Reached when the flag is off, loading fails or the call throws, so the input path comes
        // back unchanged.
        return longPath
    }

    @Synchronized
    fun loadLibrary(wd: File?): Boolean {
        if (!libraryTried) {
            // The flag is set before the attempt, so a null wd or a failed load is never retried,
            // and later calls just return the cached libraryLoaded.
            libraryTried = true
            if (wd != null) {
                try {
                    val name =
                        "winhelper" + (if (is64Bit) "64" else "32") + ".dll"
                    var libraryFile = File(wd, name)
                    if (!libraryFile.isFile()) {
                        libraryFile = File(wd, "lib/$name")
                    }
                    if (libraryFile.isFile()) {
                        System.load(libraryFile.absolutePath)
                        libraryLoaded = true
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
        return libraryLoaded
    }

    private var libraryTried = false
    private var libraryLoaded = false
}
