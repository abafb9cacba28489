/*
 * createController sets a shared enabledCheck, which resolves the bundle directory and loads a
 * native library from it. It then builds an IdeConnector whose show handler opens the main window.
 */
package com.zendeno.integrations.eclipse.bundle

import com.zendeno.integrations.eclipse.EclipsePlugin
import com.zendeno.integrations.launcher.IdeConnector
import com.zendeno.integrations.launcher.enabledCheck
import com.zendeno.integrations.util.NativeWindows
import java.io.File
import java.net.URL

fun createController(eclipsePlugin: EclipsePlugin): IdeConnector {
    // Each call replaces any earlier check. The check is false when no directory resolves.
    enabledCheck = {
        val bundleDirectory = getBundleDirectory()
        if (bundleDirectory != null) {
            NativeWindows.loadNativeLibrary(bundleDirectory)
        } else false
    }

    return IdeConnector(eclipsePlugin, eclipsePlugin,
                        showIdeHandler = { sessionId -> eclipsePlugin.display.asyncExec { eclipsePlugin.showMainWindow() } })
}

// Falls back to the raw URL path when the bundle URL is not a valid URI
private fun resolveBundleDirectory(): File? {
    return try {
        val url: URL = EclipsePlugin.getBundleUrl(".")
        try {
            File(url.toURI())
        } catch (t: Throwable) {
            var file = url.file
            // For example, "/C:/x/" becomes "C:/x/".
            if (file.startsWith("/")) {
                file = file.substring(1)
            }
            File(file)
        }
    } catch (t: Throwable) {
        // Any failure, including one in getBundleUrl, becomes null.
        t.printStackTrace()
        null
    }
}

fun getBundleDirectory(): File? = resolveBundleDirectory()
