package com.zendeno.integrations.eclipse.bundle

import com.zendeno.integrations.eclipse.EclipsePlugin
import com.zendeno.integrations.util.PlatformUtil
import com.zendeno.standin.StandInInstall
import org.eclipse.debug.core.DebugPlugin
import org.eclipse.debug.core.ILaunchConfiguration
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy
import org.eclipse.debug.core.ILaunchManager
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants.ATTR_BOOTPATH
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants.ATTR_BOOTPATH_PREPEND
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * The sessions' commands reach the ZendeNo stand-in through the bundle's connector, and a launch
 * configuration's copy gets the agent. The configuration, its copy and the launch manager are test
 * doubles; the workbench parts of launchProfiling (display thread, progress service) are left out.
 */
class ProfilingSessionTest {

    @TempDir
    lateinit var dir: File

    private val log get() = File(dir, "standin.log")
    private lateinit var install: File
    private val nativePath = "/usr/lib/native"

    private val attributes = mapOf<String, Any>(ATTR_VM_ARGUMENTS to "-Xmx1g")
    private val copy = HashMap<String, Any?>()
    private val configuration = double<ILaunchConfiguration> { m, args ->
        when (m) {
            "getName" -> "App"
            "copy" -> double<ILaunchConfigurationWorkingCopy> { c, a -> if (c == "setAttribute") copy[a[0] as String] = a[1]; null }
            "getAttribute" -> attributes[args[0]] ?: args[1]
            else -> null
        }
    }
    private val delegate = ILaunchConfigurationDelegate { _, _, _, _ -> }

    @BeforeEach
    fun startPlugin() {
        System.setProperty("zendeno.executable", StandInInstall.create(File(dir, "zendeno"), "13.0", mapOf("log" to log.path)))
        install = File(dir, "zendeno").absoluteFile
        EclipsePlugin()
        assertTrue(EclipsePlugin.getDefault().initConnector())
        object : DebugPlugin() {
            override fun getLaunchManager(): ILaunchManager = double { m, _ ->
                if (m == "getNativeEnvironment") mapOf(PlatformUtil.getLibraryPathVariableName() to nativePath) else null
            }
        }
    }

    @AfterEach
    fun clearExecutable() {
        System.clearProperty("zendeno.executable")
    }

    // What launchProfiling does on the display thread.
    private fun send(session: ProfilingSession) {
        val command = session.createCommand(false)
        command.sessionId = session.sessionId
        EclipsePlugin.getDefault().sendProfilingRequest(command)
    }

    private fun received(kind: String): String {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            (if (log.isFile) log.readLines() else emptyList()).firstOrNull { it.startsWith("received $kind ") }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("ZendeNo received no $kind: " + (if (log.isFile) log.readText() else "no log"))
    }

    @Test
    fun launchSessionTellsZendeNoTheConfigurationAndItsCopyLoadsTheAgent() {
        val session = ProfilingSession.createLaunchSessionOnPort(delegate, configuration, 34567)
        send(session)
        val line = received("RemoteProfilingCommand")
        assertTrue("sessionId=${session.sessionId} " in line && "sessionName=App " in line && "externalKey=App " in line && "port=34567" in line, line)

        val launched = session.configureAgent(configuration)
        val vmArguments = copy[ATTR_VM_ARGUMENTS] as String
        assertTrue(vmArguments.startsWith("-agentpath:$install") && vmArguments.endsWith("=port=34567 -Xmx1g"), vmArguments)
        // the agent library's directory goes in front of the JVM's own library path
        val agentDirectory = File(PlatformUtil.parseAgentLibrary(vmArguments)).parent
        assertEquals(mapOf(PlatformUtil.getLibraryPathVariableName() to agentDirectory + File.pathSeparator + nativePath),
                copy[ILaunchManager.ATTR_ENVIRONMENT_VARIABLES])
        assertTrue(launched !== configuration)
    }

    @Test
    fun agentJarGoesOnTheBootClassPath() {
        val session = ProfilingSession.createLaunchSessionOnPort(delegate, configuration, 34568)
        session.createCommand(false)
        val agentJar = File(install, "agent.jar").path
        session.configureAgentForBootclasspath(configuration)
        assertTrue((copy[ATTR_VM_ARGUMENTS] as String).endsWith("=port=34568 -Xmx1g \"-Xbootclasspath/a:$agentJar\""))

        assertArrayEquals(arrayOf(agentJar, "a.jar"), session.addBootpath(mapOf(ATTR_BOOTPATH to arrayOf("a.jar"))
                .toMutableMap())[ATTR_BOOTPATH] as Array<*>)
        assertArrayEquals(arrayOf(agentJar, "p.jar"), session.addBootpath(mutableMapOf<Any, Any>(ATTR_BOOTPATH to arrayOf<String>(),
                ATTR_BOOTPATH_PREPEND to arrayOf("p.jar")))[ATTR_BOOTPATH_PREPEND] as Array<*>)
    }

    @Test
    fun snapshotSessionOpensTheFileInZendeNo() {
        val snapshot = File(dir, "saved.zps")
        val session = ProfilingSession.createSnapshotSession(snapshot)
        send(session)
        val line = received("LoadSnapshotCommand")
        assertTrue("sessionId=${session.sessionId} " in line && "snapshotFile=$snapshot" in line, line)
    }
}
