package com.zendeno.standin

import com.zendeno.integrations.commands.AttachProfilingCommand
import com.zendeno.integrations.commands.DataCommand
import com.zendeno.integrations.commands.DataCommand.ErrorDataCommand
import com.zendeno.integrations.commands.DataCommand.MethodGraphDataCommand
import com.zendeno.integrations.commands.DataCommand.ProbeNameDataCommand
import com.zendeno.integrations.commands.DataRequestCommand.CpuGraphRequestCommand
import com.zendeno.integrations.commands.DataRequestCommand.ProbeGraphRequestCommand
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.commands.LoadSnapshotCommand
import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.commands.ProfilingCommand
import com.zendeno.integrations.commands.RemoteProfilingCommand
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.handlers.BytecodeNavigator
import com.zendeno.integrations.handlers.CanceledListener
import com.zendeno.integrations.handlers.ErrorHandler
import com.zendeno.integrations.handlers.NavigationHandler
import com.zendeno.integrations.launcher.IdeConnector
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicInteger

class IdeConnectorTest {

    @TempDir
    lateinit var dir: File

    private val errors = LinkedBlockingQueue<String>()
    private val errorHandler = ErrorHandler { message, _ -> errors.add(message) }
    private val events = LinkedBlockingQueue<String>()
    private val log get() = File(dir, "standin.log")
    private val graph get() = File(dir, "graph.txt")

    private fun install(script: String = "", version: String = "13.0"): String {
        graph.writeText(GRAPH)
        File(dir, "script.txt").writeText(script.trimIndent())
        return StandInInstall.create(File(dir, "zendeno"), version,
                mapOf("log" to log.path, "script" to File(dir, "script.txt").path, "graph" to graph.path))
    }

    private fun profiling() = ProfilingCommand(false, "Main", arrayOf(File("src")), arrayOf(File("classes")), null,
            "com.example.Main", "a b", "-Xmx64m", null, File(System.getProperty("java.home")), "key")

    private fun next() = events.poll(20, SECONDS)

    private fun logLines(): List<String> = if (log.isFile) log.readLines() else emptyList()

    @Test
    fun launchesZendeNoAndOpensEachKindOfSessionOnOneConnection() {
        val connector = IdeConnector(errorHandler, connectedHandler = { events.add("connected $it") }, shutdownHandler = { events.add("shutdown") })
        connector.executablePath = install("""
            wait LoadSnapshotCommand
            shutdown""")
        val local = profiling()
        assertTrue(connector.connect(local))
        assertEquals("connected ${local.sessionId}", next())
        val remote = RemoteProfilingCommand(true, "Remote", null, null, "r", "localhost", 8849)
        val attach = AttachProfilingCommand(false, "Attach", null, null, "a")
        assertTrue(connector.connect(remote))
        assertTrue(connector.connect(attach))
        assertTrue(connector.connect(LoadSnapshotCommand(File(dir, "saved.zps"), true)))
        assertEquals(listOf("connected ${remote.sessionId}", "connected ${attach.sessionId}", "shutdown"), listOf(next(), next(), next()))

        val lines = logLines()
        assertEquals(1, lines.count { it.startsWith("handshake kryo") })
        assertTrue(lines.any { it.startsWith("received ProfilingCommand sessionId=${local.sessionId}") && "mainClassOrJar=com.example.Main" in it && "jvmArguments=-Xmx64m" in it })
        assertTrue(lines.any { it.startsWith("received RemoteProfilingCommand") && "host=localhost port=8849" in it })
        assertTrue(lines.any { it.startsWith("received AttachProfilingCommand") && "externalKey=a" in it })
        assertTrue(lines.any { it.startsWith("received LoadSnapshotCommand") && "saved.zps" in it })
        assertTrue(errors.isEmpty(), errors.toString())
    }

    @Test
    fun answersDataRequestsAndPassesPushedDataToTheDefaultHandler() {
        val pushed = LinkedBlockingQueue<DataCommand<*>>()
        val connector = IdeConnector(errorHandler, defaultDataHandler = { pushed.add(it) })
        connector.executablePath = install("""
            wait ProfilingCommand
            graph ${graph.path}
            probes
            wait ProbeGraphRequestCommand
            shutdown""")
        val session = profiling()
        connector.connect(session)
        // Each pushed command reaches the handler on its own pool thread, so either may come first.
        val received = listOf(pushed.poll(20, SECONDS), pushed.poll(20, SECONDS))
        assertEquals(3, received.filterIsInstance<MethodGraphDataCommand>().single().data.nodes.size)
        assertEquals("[jdbc: JDBC calls (Databases)]", received.filterIsInstance<ProbeNameDataCommand>().single().data.map { "${it.probeName}: $it (${it.category})" }.toString())

        var reply: DataCommand<*>? = null
        assertTrue(connector.requestData(CpuGraphRequestCommand(session.sessionId, ThreadStatus.RUNNING)) { reply = it })
        val cpu = reply as MethodGraphDataCommand
        assertEquals(ThreadStatus.RUNNING, (cpu.graphConfiguration as GraphConfiguration.CpuConfiguration).threadStatus)
        assertEquals(listOf("main 900 300", "run 600 200", "sleep 400 400"),
                cpu.data.nodes.map { "${(it.methodDescriptor as MethodDescriptor).name} ${it.value} ${it.selfValue}" })
        assertEquals(2, cpu.data.nodes[1].edges.size)

        val probeRequest = ProbeGraphRequestCommand(session.sessionId, "jms", ThreadStatus.ALL)
        assertTrue(connector.requestData(probeRequest) { reply = it })
        assertEquals(probeRequest.requestId, (reply as ErrorDataCommand).requestId)
        assertEquals("No probe jms data recorded in session ${session.sessionId}", (reply as ErrorDataCommand).data)
    }

    @Test
    fun answersADataRequestThatTheConnectionEndsBeforeZendeNoAnswers() {
        val replies = LinkedBlockingQueue<DataCommand<*>>()
        lateinit var connector: IdeConnector
        // Navigation is handled on the read thread; before 9.9 a data request does not reach ZendeNo.
        connector = IdeConnector(errorHandler, NavigationHandler {
            connector.requestData(CpuGraphRequestCommand("1", ThreadStatus.ALL)) { reply -> replies.add(reply) }
        })
        connector.executablePath = install("""
            wait ProfilingCommand
            navigate com.example Main main ()V
            shutdown""", version = "9.0")
        connector.connect(profiling())
        assertEquals("ZendeNo did not answer the request.", (replies.poll(30, SECONDS) as ErrorDataCommand).data)
    }

    @Test
    fun navigatesWhereZendeNoAsksAndReportsWhatTheIdeCannotFind() {
        val navigated = LinkedBlockingQueue<NavigationCommand>()
        val connector = IdeConnector(errorHandler,
                NavigationHandler { navigated.add(it); it.className == "Main" },
                BytecodeNavigator { navigated.add(it); true },
                shutdownHandler = { events.add("shutdown") })
        connector.executablePath = install("""
            wait ProfilingCommand
            navigate com.example Main main ([Ljava/lang/String;I)V
            navigate com.example Gone run ()V
            navigate com.example Main <init> ()V bytecode
            wait ShowErrorCommand
            shutdown""")
        connector.connect(profiling())
        val main = navigated.poll(20, SECONDS)
        assertEquals(listOf("java.lang.String[]", "int"), main.parameterTypes.toList())
        assertEquals("Gone", navigated.poll(20, SECONDS).className)
        assertTrue(navigated.poll(20, SECONDS).isBytecode)
        assertEquals("shutdown", next())
        assertEquals(listOf("received ShowErrorCommand sessionId= message=The IDE could not locate the selected class."),
                logLines().filter { it.startsWith("received ShowErrorCommand") })
    }

    @Test
    fun passesSessionEventsToTheirHandlersAndRunsCleanupOnce() {
        val cleanups = AtomicInteger()
        val connector = IdeConnector(errorHandler,
                canceledListener = CanceledListener { events.add("canceled $it") },
                showIdeHandler = { events.add("show $it") },
                connectedHandler = { events.add("connected $it") },
                disconnectedHandler = { events.add("disconnected $it") },
                shutdownHandler = { events.add("shutdown") },
                syncRecordingsHandler = { events.add("sync ${it.sessionId} ${it.enabledRecordingTypes} ${it.enabledProbeNames}") },
                switchSnapshotHandler = { events.add("snapshot $it") },
                hprofSessionHandler = { events.add("hprof ${it.sessionId} ${it.snapshotFile.name} ${it.customizeHeapAnalysisOptions} ${it.deobfuscate}") })
        connector.addCleanupHandler { cleanups.incrementAndGet() }
        connector.executablePath = install("""
            wait ProfilingCommand
            showide
            cancel
            snapshot
            sync CPU jdbc
            hprof heap.hprof customize
            disconnect
            cleanup
            shutdown""")
        val id = profiling().also { connector.connect(it) }.sessionId
        assertEquals(listOf("connected $id", "show $id", "canceled $id", "snapshot $id", "sync $id [CPU] [jdbc]",
                "hprof $id heap.hprof true false", "disconnected $id", "shutdown"), List(8) { next() })
        assertEquals(1, cleanups.get())
    }

    @Test
    fun asksTheHelperForAgentArguments() {
        val connector = IdeConnector(errorHandler)
        connector.executablePath = install()
        val bin = File(dir, "zendeno/bin").path
        assertTrue(connector.vmArgumentsFor(System.getProperty("java.home"))!!.matches(Regex("-agentpath:${Regex.escape(bin)}/linux-x(64|86)/libzendenoti.so=\\$\\{PARAM}")))
        assertEquals("-agentpath:$bin/windows-x86/zendenoti.dll=\${PARAM}", connector.remoteVmArguments("Windows 10", "Oracle", "1.8", false, true))

        assertNull(connector.vmArgumentsFor(File(dir, "nojava").path))
        assertEquals("An error occurred when trying to obtain information about the selected JVM:\n\nNo Java runtime found in ${File(dir, "nojava")}\n", errors.poll())
    }

    @Test
    fun speaksTheLegacyProtocolToZendeNoBefore9_9() {
        val navigated = LinkedBlockingQueue<NavigationCommand>()
        val connector = IdeConnector(errorHandler, NavigationHandler { navigated.add(it) })
        connector.executablePath = install("""
            wait ProfilingCommand
            navigate com.example Main main ()V""", version = "9.0")
        assertTrue(connector.installInfo.isBeforeVersion9_9())
        val session = profiling()
        assertTrue(connector.connect(session))
        assertEquals("main", navigated.poll(20, SECONDS).methodName)
        val lines = logLines()
        assertTrue(lines.contains("handshake legacy Capabilities(idePid=0, isSourceNavigation=true, isBytecodeNavigation=false, isDataHandler=false)"))
        assertTrue(lines.any { it.startsWith("received ProfilingCommand sessionId=${session.sessionId}") && "mainClassOrJar=com.example.Main" in it })
    }

    @Test
    fun reportsWhatStopsTheLaunch() {
        val connector = IdeConnector(errorHandler)
        assertFalse(connector.connect(profiling()))
        connector.executablePath = File(dir, "none/bin/zendeno").path
        assertFalse(connector.connect(profiling()))
        connector.executablePath = install()
        val taken = (31000..32999).mapNotNull { runCatching { ServerSocket(it, 1, InetAddress.getLoopbackAddress()) }.getOrNull() }
        try {
            assertFalse(connector.connect(profiling()))
        } finally {
            taken.forEach { it.close() }
        }
        assertEquals(listOf("ZendeNo executable is null", "ZendeNo executable not found.", "Could not find an unused local port"), errors.toList())
        assertFalse(log.exists())
    }

    companion object {
        private val GRAPH = """
            cpu
            method 1 com.example.Main main ([Ljava/lang/String;)V 1 900
            method 2 com.example.Work run ()V 3 600
            method 3 java.lang.Thread sleep (J)V 3 400
            call 1 2 3 600 12
            call 2 3 3 400 20
            probe jdbc Databases JDBC calls
            method 1 com.example.Work run ()V 3 600
            method 2 com.example.Dao query (Ljava/lang/String;)V 3 500
            call 1 2 3 500 31
            """.trimIndent()
    }
}
