// Stand-in for the ZendeNo profiler GUI: connects back to the IDE that launched it, logs what it receives, answers it and sends what its script asks.
package com.zendeno.standin

import com.zendeno.integrations.commands.AbstractProfilingCommand
import com.zendeno.integrations.commands.AllocSelection
import com.zendeno.integrations.commands.CancelCommand
import com.zendeno.integrations.commands.CleanupCommand
import com.zendeno.integrations.commands.Command
import com.zendeno.integrations.commands.ConnectedCommand
import com.zendeno.integrations.commands.CreateHprofSessionCommand
import com.zendeno.integrations.commands.DataCommand
import com.zendeno.integrations.commands.DataCommand.ErrorDataCommand
import com.zendeno.integrations.commands.DataCommand.MethodGraphDataCommand
import com.zendeno.integrations.commands.DataCommand.ProbeNameDataCommand
import com.zendeno.integrations.commands.DataRequestCommand
import com.zendeno.integrations.commands.DataRequestCommand.AllocGraphRequestCommand
import com.zendeno.integrations.commands.DataRequestCommand.CpuGraphRequestCommand
import com.zendeno.integrations.commands.DataRequestCommand.ProbeGraphRequestCommand
import com.zendeno.integrations.commands.DisconnectedCommand
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.commands.LoadSnapshotCommand
import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.commands.PidCommand
import com.zendeno.integrations.commands.RecordingType
import com.zendeno.integrations.commands.ShowIDECommand
import com.zendeno.integrations.commands.ShutdownCommand
import com.zendeno.integrations.commands.SwitchToSnapshotCommand
import com.zendeno.integrations.commands.SyncRecordingsCommand
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.data.MethodGraph
import com.zendeno.integrations.launcher.AgentConnection
import com.zendeno.integrations.launcher.ZendeNoConnection
import com.zendeno.integrations.protocol.LegacyIDESerializer
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.net.ConnectException
import java.net.InetAddress
import java.net.Socket
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/**
 * Started by bin/zendeno as `-ide <port> <max version> <min version>` or `-connect <port>`.
 */
fun main(args: Array<String>) {
    val settings = Settings(File(System.getProperty("zendeno.home") ?: ".."))
    val standIn = ZendeNoStandIn(settings)
    try {
        standIn.run(args)
    } catch (e: Exception) {
        standIn.log("failed: $e")
        exitProcess(1)
    }
}

/**
 * Each setting is read from the environment variable ZENDENO_STANDIN_<KEY> or else from
 * standin.properties in the install folder: log, script, graph.
 */
class Settings(val home: File) {
    private val properties = Properties().apply {
        File(home, FILE_NAME).takeIf { it.isFile }?.reader()?.use { load(it) }
    }

    operator fun get(key: String): String? = System.getenv("ZENDENO_STANDIN_" + key.uppercase()) ?: properties.getProperty(key)

    companion object {
        const val FILE_NAME = "standin.properties"
    }
}

class ZendeNoStandIn(private val settings: Settings) {

    private val out = PrintWriter(FileWriter(File(settings["log"] ?: File(settings.home, "standin.log").path), true), true)
    private lateinit var connection: AgentConnection
    private var legacy = false
    private val sendLock = Any()
    private val received = ConcurrentHashMap<String, Int>()
    private val waited = HashMap<String, Int>()
    private val graphs = GraphFile()
    @Volatile private var graphFile: File? = settings["graph"]?.let(::File)
    @Volatile private var session = ""

    fun log(line: String) {
        synchronized(out) { out.println(line) }
    }

    fun run(args: Array<String>) {
        connection = when (args.getOrNull(0)) {
            ZendeNoConnection.IDE_FLAG -> ZendeNoConnection(maxVersion = args[2].toInt(), minVersion = args[3].toInt())
            LegacyIDESerializer.CONNECT_PARAMETER -> LegacyIDESerializer().also { legacy = true }
            else -> throw IllegalArgumentException("usage: zendeno -ide <port> <max version> <min version> | -connect <port>")
        }
        val socket = connect(args[1].toInt())
        val capabilities = connection.initFromZendeNo(socket)
        log("handshake ${if (legacy) "legacy" else "kryo"} $capabilities")
        send(PidCommand(ProcessHandle.current().pid().toInt()))
        thread(name = "read") { readLoop() }
        settings["script"]?.let { runScript(File(it)) }
    }

    // IdeConnector opens its server socket only after starting ZendeNo, so the first tries may be
    // refused.
    private fun connect(port: Int): Socket {
        val deadline = System.currentTimeMillis() + WAIT_MILLIS
        while (true) {
            try {
                return Socket(InetAddress.getLoopbackAddress(), port)
            } catch (e: ConnectException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(50)
            }
        }
    }

    private fun readLoop() {
        try {
            while (true) {
                val command = connection.readCommand() ?: continue
                log("received " + describe(command))
                answer(command)
                received.merge(command.javaClass.simpleName, 1, Int::plus)
            }
        } catch (e: Exception) {
            log("connection closed: $e")
        }
        exitProcess(0)
    }

    private fun answer(command: Command) {
        when (command) {
            is LoadSnapshotCommand -> session = command.sessionId
            is AbstractProfilingCommand -> {
                session = command.sessionId
                send(ConnectedCommand(command.sessionId))
            }
            is DataRequestCommand -> send(dataFor(command))
        }
    }

    private fun dataFor(request: DataRequestCommand): DataCommand<*> = when (request) {
        is CpuGraphRequestCommand -> graphData("cpu", GraphConfiguration.CpuConfiguration(true, request.threadStatus, null), request.sessionId, request.requestId)
        is AllocGraphRequestCommand -> graphData("alloc", GraphConfiguration.AllocConfiguration(request.liveness, AllocSelection(request.nameSelection)), request.sessionId, request.requestId)
        is ProbeGraphRequestCommand -> graphData("probe ${request.probeName}", GraphConfiguration.ProbeConfiguration(request.probeName, request.threadStatus), request.sessionId, request.requestId)
        else -> ErrorDataCommand(request.sessionId, request.requestId, "Unknown request ${request.javaClass.simpleName}")
    }

    // Request id 0 marks data ZendeNo sends on its own.
    private fun graphData(section: String, configuration: GraphConfiguration, sessionId: String, requestId: Int): DataCommand<*> {
        val graph = graphFile?.let { graphs.read(it, section) }
                ?: return ErrorDataCommand(sessionId, requestId, "No $section data recorded in session $sessionId")
        return MethodGraphDataCommand(graph, configuration).also {
            it.sessionId = sessionId
            it.requestId = requestId
        }
    }

    private fun runScript(file: File) {
        for (line in file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            log("script $line")
            val words = line.split(Regex("\\s+"))
            val args = words.drop(1)
            when (words[0]) {
                "wait" -> await(args[0])
                "sleep" -> Thread.sleep(args[0].toLong())
                "navigate" -> send(navigation(args))
                "graph" -> {
                    graphFile = File(args[0])
                    send(graphData("cpu", GraphConfiguration.CpuConfiguration(true, ThreadStatus.ALL, null), session, 0))
                }
                "probes" -> send(ProbeNameDataCommand(session, graphFile?.let { graphs.probes(it) } ?: emptyList()))
                "sync" -> send(SyncRecordingsCommand(session,
                        args.mapNotNull { arg -> RecordingType.values().find { it.name == arg } }.toSet(),
                        args.filter { arg -> RecordingType.values().none { it.name == arg } }.toSet()))
                "hprof" -> send(CreateHprofSessionCommand(session, File(args[0]), "customize" in args, "deobfuscate" in args))
                "showide" -> send(ShowIDECommand(session))
                "cancel" -> send(CancelCommand(session))
                "snapshot" -> send(SwitchToSnapshotCommand(session))
                "disconnect" -> send(DisconnectedCommand(session))
                "cleanup" -> send(CleanupCommand())
                "shutdown" -> {
                    // The IDE closes the connection on ShutdownCommand, which ends the read loop
                    // and the process.
                    send(ShutdownCommand())
                    Thread.sleep(WAIT_MILLIS)
                    exitProcess(0)
                }
                else -> log("unknown script line: $line")
            }
        }
    }

    // Each "wait <command>" line waits for one more received command of that class.
    private fun await(kind: String) {
        val wanted = waited.merge(kind, 1, Int::plus)!!
        val deadline = System.currentTimeMillis() + WAIT_MILLIS
        while ((received[kind] ?: 0) < wanted) {
            if (System.currentTimeMillis() > deadline) {
                log("timed out waiting for $kind")
                return
            }
            Thread.sleep(20)
        }
    }

    // navigate <package> <class> [<method> <signature>] [bytecode]
    private fun navigation(args: List<String>): NavigationCommand {
        val bytecode = args.last() == "bytecode"
        val words = if (bytecode) args.dropLast(1) else args
        val signature = words.getOrNull(3)
        return NavigationCommand(words[0], words[1], -1, true, words.getOrNull(2), signature?.let(::parameterTypes), signature, session, bytecode)
    }

    private fun send(command: Command) {
        synchronized(sendLock) {
            if (legacy && command.toLegacyRequest() == null) {
                log("not sent, no legacy form: ${command.javaClass.simpleName}")
                return
            }
            connection.writeCommand(command)
            log("sent " + describe(command))
        }
    }

    companion object {
        private const val WAIT_MILLIS = 10_000L

        private val primitives = mapOf('Z' to "boolean", 'B' to "byte", 'C' to "char", 'S' to "short",
                'I' to "int", 'J' to "long", 'F' to "float", 'D' to "double")

        // For example "([Ljava/lang/String;I)V" gives java.lang.String[] and int.
        fun parameterTypes(signature: String): Array<String> {
            val types = ArrayList<String>()
            var i = signature.indexOf('(') + 1
            while (i in 1 until signature.length && signature[i] != ')') {
                var dimensions = 0
                while (signature[i] == '[') {
                    dimensions++
                    i++
                }
                val name = if (signature[i] == 'L') {
                    val end = signature.indexOf(';', i)
                    signature.substring(i + 1, end).replace('/', '.').also { i = end + 1 }
                } else {
                    primitives.getValue(signature[i++])
                }
                types += name + "[]".repeat(dimensions)
            }
            return types.toTypedArray()
        }

        // One line: the class name, then each field as name=value, superclass fields first.
        fun describe(o: Any): String = buildString {
            append(o.javaClass.simpleName)
            for (field in fieldsOf(o.javaClass)) {
                field.isAccessible = true
                append(' ').append(field.name).append('=').append(text(field.get(o)))
            }
        }

        private fun fieldsOf(c: Class<*>?): List<Field> =
                if (c == null) emptyList() else fieldsOf(c.superclass) + c.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }

        private fun text(value: Any?): String = when (value) {
            is Array<*> -> value.joinToString(",", "[", "]")
            is MethodGraph<*> -> "MethodGraph(${value.nodes.size} nodes, ${value.edges.size} edges)"
            is GraphConfiguration -> "(${describe(value)})"
            else -> value.toString()
        }
    }
}
