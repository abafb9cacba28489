/*
 * Checks both ways a profiling run can be refused. Through the host's run command, the ZendeNo
 * executor picks the runner, an error dialog appears, and the tool window stays empty. Through
 * ProfilerRunner.execute called directly, ExecutionException must be thrown and the state's Java
 * parameters left untouched. The second part wraps an already built JavaCommandLineState in a
 * configuration that always returns it, so the test can inspect the very parameters the runner
 * would have patched.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.configurations.JavaCommandLineState
import com.intellij.execution.runners.ExecutionEnvironment
import com.zendeno.integrations.idea.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ProfileRunConfigurationTest {
    @Test
    fun `the Profile executor finds the runner and the licence check refuses before anything is patched or started`(@TempDir dir: File) {
        HostFixture(dir).use {
            it.host.perform("run", "ZendeNo", "demo.Main")
            assertTrue(it.shown.contains("[ide] Profile 'Main' with runner ZendeNo"), it.shown)
            assertTrue(it.shown.contains("[dialog Error running 'Main']"), it.shown)
            assertEquals(0, it.host.toolWindow.contentManager.contentCount)

            val configuration = ApplicationConfiguration("Main", it.host.project).apply { mainClassName = "demo.Main" }
            val environment = ExecutionEnvironment(configuration, ProfilerExecutor(), it.host.project, SdkRunnerSettings())
            val state = configuration.getState(environment.executor, environment) as JavaCommandLineState
            val stateOnce = object : ApplicationConfiguration("Main", it.host.project) {
                override fun getState(executor: Executor, environment: ExecutionEnvironment) = state
            }
            // A marker option: if the runner changed anything before refusing, the list would no
            // longer be just this.
            state.javaParameters.vmParametersList.add("-Xmixed")
            assertThrows(ExecutionException::class.java) {
                ProfilerRunner().execute(ExecutionEnvironment(stateOnce, ProfilerExecutor(), it.host.project, SdkRunnerSettings()))
            }
            assertEquals(listOf("-Xmixed"), state.javaParameters.vmParametersList.list)
            // Gives a refused run time to start ZendeNo anyway; an existing log file counts as
            // ZendeNo having been started.
            it.host.waitFor(300)
            assertFalse(it.log.exists(), "ZendeNo was started")
        }
    }
}
