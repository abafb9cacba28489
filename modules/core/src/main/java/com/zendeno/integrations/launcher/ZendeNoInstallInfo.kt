/*
 * Finds the install directory from an executable path, reads its release file as key=value lines,
 * and derives major, minor and patch from the version entry. A missing file or read error keeps
 * whatever was read so far, and absent version parts become zero.
 */
package com.zendeno.integrations.launcher

import java.io.File

class ZendeNoInstallInfo(zendenoExecutable: String?) {
    val major: Int
    val minor: Int
    val patch: Int
    val properties: Map<String, String>

    init {
        val properties = HashMap<String, String>()
        try {
            val releaseFile = findInstallDir(zendenoExecutable)?.let { File(it, releaseFileName) }
            if (releaseFile?.isFile == true) {
                releaseFile.forEachLine { line ->
                    val deli = line.indexOf("=")
                    // Splits at the first '=', so values may themselves contain '='; lines without
                    // one are skipped.
                    if (deli > -1) {
                        val key = line.substring(0, deli)
                        val value = line.substring(deli + 1)
                        properties[key] = value
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        this.properties = properties

        // Splits on '.' or '_', e.g. "9.8_1" gives 9, 8, 1; missing or non-numeric parts become 0.
        val version = properties[versionKey]?.trim()?.split(".", "_")
        major = version?.getOrNull(0)?.parseInt() ?: 0
        minor = version?.getOrNull(1)?.parseInt() ?: 0
        patch = version?.getOrNull(2)?.parseInt() ?: 0
    }

    /**
     * True for anything below 9.9, e.g. 9.8 or 8.12, and for an unknown version, read as 0.0.0.
     */
    fun isBeforeVersion9_9(): Boolean = major == 9 && minor < 9 || major < 9

    private fun findInstallDir(zendenoExecutable: String?): File? {
        val launcherDir = File(zendenoExecutable ?: return null).parentFile
        // on macOS the launcher sits one directory deeper
        val bin = if (launcherDir == null) {
            launcherDir
        } else if (launcherDir.name == "macos") {
            launcherDir.parentFile
        } else {
            launcherDir
        }
        // The install dir is bin's parent, e.g. /opt/z/bin/launcher gives /opt/z.
        return bin?.parentFile
    }

    companion object {
        private val versionKey = "zendenoVersion"
        private val releaseFileName = "release"
    }
}
