/*
 * Runs the three profiling strategies on a host opened by HostFixture, without going through the
 * licence check. For each strategy it patches fresh JavaParameters, builds the profiling command
 * from those patched parameters, and registers that command with SessionManager. The command is
 * registered together with a RunnerSession wrapped around a real java process. The session is then
 * started, and the command is read back from the host's log. A second test hands one agent option
 * to GrailsRun and checks where each Grails generation puts it.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.diagnostic.logging.LogConsoleManagerBase
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.projectRoots.JavaSdk
import com.zendeno.integrations.idea.HostFixture
import com.zendeno.integrations.idea.SessionManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * What the runner does once the licence check lets it through, called directly: the strategy's
 * patch and command, and the session registration.
 */
class BehindLicenceCheckTest {
    @Test
    fun `each strategy adds the agent, ZendeNo gets the run and the console its ZendeNo tab`(@TempDir dir: File) {
        // Creates the demo project's class output folder; the logged command is later expected to
        // mention target/classes.
        File(dir, "demo/target/classes").mkdirs()
        HostFixture(dir).use {
            val project = it.host.project
            val java = System.getProperty("java.home")
            // A one-class program that sleeps for a minute, run from its source file by the java
            // launcher, so the process stays alive while the session is started and inspected.
            val sleeper = File(dir, "Sleep.java").apply { writeText("class Sleep { public static void main(String[] a) throws Exception { Thread.sleep(60000); } }") }
            // Index 0 profiles a plain application, 1 a local server running on the test's own
            // JVM, 2 a remote server on port 9000; only the remote one is expected to log
            // host=localhost, the other two host=127.0.0.1.
            val runs = listOf<Triple<ProfilerRunnerBase<*>, RunProfile, RunnerSettings>>(
                Triple(AgentProgramRunner(), ApplicationConfiguration("Main", project), SdkRunnerSettings()),
                Triple(ZendeNoRunner(), ServerConfiguration(project, true), ServerJvmSettings().apply { jreHome = java }),
                Triple(RemoteRunner(), ServerConfiguration(project, false), RemoteRunnerSettings().apply { port = 9000 }))
            for ((index, run) in runs.withIndex()) {
                val (strategy, profile, settings) = run
                val parameters = JavaParameters()
                parameters.jdk = JavaSdk.getInstance().createJdk("java", java, false)
                // Of these four options only -Xmx64m is expected to survive the patch: afterwards
                // the list is exactly the agent option followed by -Xmx64m.
                parameters.vmParametersList.addParametersString("-classic -Xmixed -Xshare:auto -Xmx64m")
                strategy.patchParameters(project, parameters, settings, true)
                val vm = parameters.vmParametersList.list
                // The port is taken from the agent option, e.g. "port=9000" gives 9000, and must
                // reappear in the logged command.
                val port = Regex("port=(\\d+)").find(vm[0])!!.groupValues[1]
                assertTrue(vm[0].startsWith("-agentpath:") && vm[0].contains("/bin/"), vm.toString())
                assertEquals(listOf("-Xmx64m"), vm.drop(1))

                val process = OSProcessHandler(GeneralCommandLine().apply { exePath = "$java/bin/java"; addParameter(sleeper.path) })
                val ui = RunnerLayoutUi()
                val session = RunnerSession(project, process, LogConsoleManagerBase(project, ui), ui)
                // Every settings object used here must also be a ProfilingRunnerSettings, or this
                // cast throws ClassCastException.
                val command = strategy.createProfilingCommand(project, profile, settings as ProfilingRunnerSettings, null, parameters)
                // The registration has to be accepted before the session is started.
                assertTrue(SessionManager.getInstance().registerSession(command, session))
                session.start()
                // The same fixture log collects every iteration's output, so the last
                // RemoteProfilingCommand line carrying this session's id is the one this run
                // produced.
                val log = it.awaitLog("sessionId=${session.sessionId}")
                val line = log.lines().last { l -> l.contains("RemoteProfilingCommand") && l.contains("sessionId=${session.sessionId}") }
                // The command carries the profile's name, the agent's port and the demo project's
                // Java source and class output folders, written with the platform's file
                // separator.
                assertTrue(line.contains(profile.name) && line.contains("port=$port") && line.contains("src${File.separator}main${File.separator}java") &&
                line.contains("target${File.separator}classes"), line)
                assertTrue(line.contains(if (index == 2) "host=localhost" else "host=127.0.0.1"), line)
                // A fresh RunnerLayoutUi is made per iteration, so it must hold exactly one
                // content tab, named ZendeNo.
                assertEquals(listOf("ZendeNo"), ui.contentManager.contents.map { c -> c.displayName })
                session.reload()
                // Blocks until the sleeping process exits, at the latest after its minute of
                // sleep.
                process.process.waitFor()
                assertTrue(process.isProcessTerminated)
            }
        }
    }

    @Test
    fun `a forked Grails run gets the agent in its fork options`() {
        // One agent option, given as the VM parameter list to both Grails generations.
        val agent = JavaParameters().apply { vmParametersList.add("-agentpath:/opt/zendeno/bin/linux-x64/libzendenoti.so=port=9000") }
        // For a Grails 3 application the options go into GRAILS_FORK_OPTS, in front of the value
        // it already held and separated by a space.
        val grails3 = GrailsRun(org.jetbrains.plugins.grails.structure.GrailsApplication(org.jetbrains.plugins.grails.util.version.Version(3, 2, 0)))
        grails3.state.javaParameters.env["GRAILS_FORK_OPTS"] = "-Xmx1g"
        grails3.applyForkOptions(grails3.state, agent.vmParametersList)
        assertEquals("-agentpath:/opt/zendeno/bin/linux-x64/libzendenoti.so=port=9000 -Xmx1g", grails3.state.javaParameters.env["GRAILS_FORK_OPTS"])

        // For a Grails 2 application the same option becomes the value of the
        // grails.project.fork.run.debugArgs system property, added as the only VM parameter.
        val grails2 = GrailsRun(org.jetbrains.plugins.grails.structure.impl.OldGrailsModuleBasedApplication(
            org.jetbrains.plugins.grails.util.version.Version(2, 4, 0), true, true))
        grails2.applyForkOptions(grails2.state, agent.vmParametersList)
        assertEquals(listOf("-Dgrails.project.fork.run.debugArgs=-agentpath:/opt/zendeno/bin/linux-x64/libzendenoti.so=port=9000"),
            grails2.state.javaParameters.vmParametersList.list)
        assertTrue(grails2.isGrailsRunConfiguration() && grails2.state.isGrailsCommandState())
    }
}
