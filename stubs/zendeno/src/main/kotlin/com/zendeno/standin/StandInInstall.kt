// Stand-in for a ZendeNo installation: lays out an install folder for a test that launches the stand-in.
package com.zendeno.standin

import java.io.File
import java.nio.file.Files
import java.util.Properties

/**
 * The stand-in's own install folder is the system property zendeno.home, else target/zendeno of
 * the stubs/zendeno module that holds these classes.
 */
object StandInInstall {

    val home: File
        get() = System.getProperty("zendeno.home")?.let(::File)
                ?: File(File(StandInInstall::class.java.protectionDomain.codeSource.location.toURI()).parentFile, "zendeno")

    /**
     * Copies bin/ of the stand-in's install folder into dir, links its lib/, writes the release
     * file with the given ZendeNo version (below 9.9 selects the legacy protocol) and the settings
     * (log, script, graph) into standin.properties. Returns the path to set as executablePath.
     */
    fun create(dir: File, version: String, settings: Map<String, String>): String {
        for (name in listOf("bin/zendeno", "bin/helper/arguments")) {
            File(home, name).copyTo(File(dir, name), overwrite = true)
        }
        Files.createSymbolicLink(File(dir, "lib").toPath(), File(home, "lib").absoluteFile.toPath())
        File(dir, "release").writeText("zendenoVersion=$version\n")
        File(dir, Settings.FILE_NAME).writer().use { Properties().apply { putAll(settings) }.store(it, null) }
        return File(dir, "bin/zendeno").path
    }
}
