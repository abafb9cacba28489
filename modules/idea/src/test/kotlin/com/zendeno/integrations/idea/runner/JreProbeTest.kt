/*
 * Patches parameters with ZendeNoRunner for two server JVMs: the running one, and a fake home
 * whose bin/java script only prints a version banner. It checks that both the agent's platform
 * directory and the entry recorded in JrePropertiesCache follow the architecture that banner
 * reports. The cache is read after both patches, so it must hold exactly one entry per home.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.JavaParameters
import com.zendeno.integrations.idea.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class JreProbeTest {
    @Test
    fun `a server JVM's java -version decides whether it is recorded as 64-bit and which agent it gets`(@TempDir dir: File) {
        HostFixture(dir).use {
            val jre32 = File(dir, "jre32")
            File(jre32, "bin/java").apply {
                parentFile.mkdirs()
                // The script writes to standard error, as java -version does, and its last banner
                // line reports 32-Bit.
                writeText("#!/bin/sh\necho 'java version \"1.8.0\"' >&2\necho 'Test Client VM (build 25.0-b70, mixed mode, 32-Bit)' >&2\n")
                setExecutable(true)
            }
            val agents = listOf(System.getProperty("java.home"), jre32.path).map { home ->
                val parameters = JavaParameters()
                ZendeNoRunner().patchParameters(it.host.project, parameters, ServerJvmSettings().apply { jreHome = home }, true)
                // After patching, the first VM option is the agent option, whose path names the
                // platform directory.
                parameters.vmParametersList.list[0]
            }
            assertTrue(agents[0].contains("/bin/linux-x64/"), agents[0])
            assertTrue(agents[1].contains("/bin/linux-x86/"), agents[1])
            val recorded = JrePropertiesCache.getInstance().state.jres.associate { jre -> jre.homeDir to jre.isArch64Bit }
            assertEquals(mapOf(System.getProperty("java.home") to true, jre32.path to false), recorded)
        }
    }
}
