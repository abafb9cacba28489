/*
 * Checks that profiling sessions deliver their commands through the bundle's connector to the
 * executable that StandInInstall.create writes, which logs a "received <kind> ..." line per
 * command. startPlugin points the zendeno.executable property at that installation, builds the
 * workspace, workbench, variables and launch manager, then starts the bundle and its connector.
 * Tests send a session's command with send and wait for it in the log with received. The
 * launch-configuration tests check that configureAgent and configureAgentForBootclasspath return a
 * changed copy and leave the given configuration as it was.
 */
package com.zendeno.integrations.eclipse.bundle

import com.zendeno.integrations.eclipse.EclipsePlugin
import com.zendeno.integrations.util.PlatformUtil
import com.zendeno.standin.StandInInstall
import org.eclipse.core.launcher.LaunchManager
import org.eclipse.core.launcher.Main
import org.eclipse.core.launcher.Workbench
import org.eclipse.core.launcher.Workspace
import org.eclipse.core.resources.ResourcesPlugin
import org.eclipse.core.runtime.NullProgressMonitor
import org.eclipse.core.variables.VariablesPlugin
import org.eclipse.debug.core.ILaunchManager
import org.eclipse.debug.core.Launch
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate
import org.eclipse.debug.core.model.IProcess
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants.ATTR_BOOTPATH
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants.ATTR_BOOTPATH_PREPEND
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS
import org.eclipse.ui.PlatformUI
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * The sessions' commands reach the ZendeNo stand-in through the bundle's connector, and a launch
 * configuration's copy gets the agent. The workspace, workbench, launch manager and configurations
 * are the Eclipse host's stand-ins (stubs/eclipse).
 */
class ProfilingSessionTest {

    @TempDir
    lateinit var dir: File

    /**
     * The installation is given this path, so its log lands in the temp directory, and a missing
     * file means the executable never ran.
     */
    private val log get() = File(dir, "standin.log")
    private lateinit var install: File

    /**
     * Lazy because dir is injected after construction; a plain initialiser would read the lateinit
     * before it is set.
     */
    private val configuration by lazy { LaunchManager.javaApplication("App", "project", "p.Main", listOf(File(dir, "project/bin").path), "-Xmx1g") }
    /**
     * A delegate whose launch does nothing.
     */
    private val delegate = ILaunchConfigurationDelegate { _, _, _, _ -> }

    @BeforeEach
    fun startPlugin() {
        // Set before the bundle starts, so that initConnector finds this executable.
        System.setProperty("zendeno.executable", StandInInstall.create(File(dir, "zendeno"), "13.0", mapOf("log" to log.path)))
        // Absolute so that it compares equal to the -agentpath prefix checked in the launch test.
        install = File(dir, "zendeno").absoluteFile
        val workspace = Workspace(File(dir, "project").apply { mkdirs() })
        ResourcesPlugin.setWorkspace(workspace.workspace)
        PlatformUI.setWorkbench(Workbench("Eclipse").workbench)
        VariablesPlugin()
        LaunchManager(workspace)
        // The bundle is started last, once the workspace, workbench and launch manager exist.
        Main.start(File("target/classes"), javaClass.classLoader)
        // Every test fails here if the connector cannot be initialised.
        assertTrue(EclipsePlugin.getDefault().initConnector())
    }

    @AfterEach
    fun clearExecutable() {
        // Cleared so that the executable path does not leak into tests that run afterwards.
        System.clearProperty("zendeno.executable")
    }

    // What launchProfiling does on the display thread.
    private fun send(session: ProfilingSession) {
        // The session id is copied onto the command before sending, in the same order as
        // launchProfiling.
        val command = session.createCommand(false)
        command.sessionId = session.sessionId
        EclipsePlugin.getDefault().sendProfilingRequest(command)
    }

    private fun received(kind: String): String {
        // Polls every 50 ms for at most 20 seconds, about 400 reads of the log.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            (if (log.isFile) log.readLines() else emptyList()).firstOrNull { it.startsWith("received $kind ") }?.let { return it }
            Thread.sleep(50)
        }
        // The failure message carries the whole log, or "no log" when the file was never written.
        throw AssertionError("ZendeNo received no $kind: " + (if (log.isFile) log.readText() else "no log"))
    }

    @Test
    fun launchSessionTellsZendeNoTheConfigurationAndItsCopyLoadsTheAgent() {
        val session = ProfilingSession.createLaunchSessionOnPort(delegate, configuration, 34567)
        send(session)
        val line = received("RemoteProfilingCommand")
        // The trailing spaces stop prefix matches such as sessionName=AppX; port comes last in the
        // line, so it has no trailing space.
        assertTrue("sessionId=${session.sessionId} " in line && "sessionName=App " in line && "externalKey=App " in line && "port=34567" in line, line)

        val launched = session.configureAgent(configuration)
        val vmArguments = launched.getAttribute(ATTR_VM_ARGUMENTS, "")
        // The agent path comes first, then its "=port=34567" option, then the configuration's own
        // arguments.
        assertTrue(vmArguments.startsWith("-agentpath:$install") && vmArguments.endsWith("=port=34567 -Xmx1g"), vmArguments)
        // the agent library's directory goes in front of the JVM's own library path
        val agentDirectory = File(PlatformUtil.parseAgentLibrary(vmArguments)).parent
        val variable = PlatformUtil.getLibraryPathVariableName()
        // Expected: the variable set to the agent's directory, followed by the path separator and
        // the inherited value when the environment defines one, e.g. "/x/bin:/usr/lib".
        assertEquals(mapOf(variable to agentDirectory + (System.getenv(variable)?.let { File.pathSeparator + it } ?: "")),
                launched.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, null as Map<String, String>?))
        // configureAgent returns a new configuration; the original keeps only -Xmx1g.
        assertTrue(launched !== configuration)
        assertEquals("-Xmx1g", configuration.getAttribute(ATTR_VM_ARGUMENTS, ""))
    }

    @Test
    fun agentJarGoesOnTheBootClassPath() {
        val session = ProfilingSession.createLaunchSessionOnPort(delegate, configuration, 34568)
        // createCommand runs first here too, though its command is not sent.
        session.createCommand(false)
        val agentJar = File(install, "agent.jar").path
        val launched = session.configureAgentForBootclasspath(configuration)
        // The boot class path option comes after the original arguments and is quoted, since the
        // jar path may contain blanks.
        assertTrue(launched.getAttribute(ATTR_VM_ARGUMENTS, "").endsWith("=port=34568 -Xmx1g \"-Xbootclasspath/a:$agentJar\""))

        // The agent jar goes in front of the existing ATTR_BOOTPATH entries.
        assertArrayEquals(arrayOf(agentJar, "a.jar"), session.addBootpath(mapOf(ATTR_BOOTPATH to arrayOf("a.jar"))
                .toMutableMap())[ATTR_BOOTPATH] as Array<*>)
        // When ATTR_BOOTPATH is empty and ATTR_BOOTPATH_PREPEND has entries, the jar goes in front
        // of the prepend list instead.
        assertArrayEquals(arrayOf(agentJar, "p.jar"), session.addBootpath(mutableMapOf<Any, Any>(ATTR_BOOTPATH to arrayOf<String>(),
                ATTR_BOOTPATH_PREPEND to arrayOf("p.jar")))[ATTR_BOOTPATH_PREPEND] as Array<*>)
    }

    @Test
    fun snapshotSessionOpensTheFileInZendeNo() {
        // The file is never created; only its path is sent.
        val snapshot = File(dir, "saved.zps")
        val session = ProfilingSession.createSnapshotSession(snapshot)
        send(session)
        val line = received("LoadSnapshotCommand")
        assertTrue("sessionId=${session.sessionId} " in line && "snapshotFile=$snapshot" in line, line)
    }

    @Test
    fun nothingIsLaunchedWhenZendeNoCannotBeStarted() {
        // Points the executable into a directory that does not exist.
        System.setProperty("zendeno.executable", File(dir, "missing/bin/zendeno").path)
        val launch = Launch(configuration, "profile", null)
        ProfileLaunchDelegate().launch(configuration, "profile", launch, NullProgressMonitor())
        // No command line attribute means no process was started; no log means the executable
        // never ran.
        assertNull(launch.getAttribute(IProcess.ATTR_CMDLINE))
        assertFalse(log.isFile)
    }
}
