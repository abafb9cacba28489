/*
 * These tests run both IDE-to-ZendeNo protocols over a loopback socket: ZendeNoConnection with
 * Kryo, and LegacyIDESerializer with Java serialization. The link helper runs the IDE side's
 * handshake on a pooled thread and ZendeNo's handshake on the calling thread, then hands each
 * side's result to its lambda. Whatever the IDE side reads becomes the test's reply. Further tests
 * check four things: a field newer than the negotiated version arrives with its default, a
 * too-high minimum version fails both sides, the id cache sends repeated objects by id until
 * invalidated, and the legacy reader rejects classes that are not requests.
 */
package com.zendeno.integrations.launcher

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.zendeno.integrations.commands.Capabilities
import com.zendeno.integrations.commands.DataCommand.MethodGraphDataCommand
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.commands.ProfilingCommand
import com.zendeno.integrations.commands.RemoteProfilingCommand
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.data.ClassDescriptor
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodEdge
import com.zendeno.integrations.data.MethodGraph
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.protocol.LegacyIDESerializer
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.io.InvalidClassException
import java.io.ObjectOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Date
import java.util.concurrent.CompletableFuture

class ProtocolTest {

    /**
     * The IDE side offers these in its handshake, and the first test expects ZendeNo to receive an
     * equal Capabilities.
     */
    private val capabilities = Capabilities(42, true, false, true)

    /** The IDE side runs on a thread and returns what it read; the ZendeNo side runs on this one. */
    private fun <T> link(ide: AgentConnection, zendeno: AgentConnection, ideSide: (Boolean) -> T, zendenoSide: (Result<Capabilities?>) -> Unit): T {
        // Port 0 lets the system pick a free port, and a backlog of 1 covers the single
        // connection.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val result = CompletableFuture.supplyAsync { server.accept().use { ideSide(ide.initFromIDE(it, capabilities)) } }
            // runCatching hands a handshake exception to zendenoSide instead of ending the test,
            // which the version test relies on.
            Socket(InetAddress.getLoopbackAddress(), server.localPort).use { zendenoSide(runCatching { zendeno.initFromZendeNo(it) }) }
            // get waits for the IDE thread and rethrows its failures, including failed assertions,
            // wrapped in an ExecutionException.
            return result.get()
        }
    }

    /**
     * The session id "3" is the eighth argument. The version test expects the fourth argument,
     * false, to come back as true when it is left out, and the third, 1, to come back unchanged.
     */
    private fun navigation() = NavigationCommand("com.example", "Main", 1, false, "run", arrayOf("int"), "(I)V", "3", false)

    @Test
    fun kryoCommandAndGraphTravelBothWays() {
        // lambdaStart 2 and lambdaContiguous false are not the constructor defaults, so the later
        // check shows the flag really crossed the link.
        val classDescriptor = ClassDescriptor(7, "com.example.Main", 2, false)
        val main = MethodNode(MethodDescriptor(1, "main", "([Ljava/lang/String;)V", classDescriptor)).apply { value = 1000 }
        val run = MethodNode(MethodDescriptor(2, "run", "()V", classDescriptor)).apply { value = 900; count = 3 }
        val graph = MethodGraph(arrayListOf(main, run), arrayListOf(MethodEdge(main, run, 12).apply { count = 3; value = 900 }))
        // Both ends use the Kryo protocol with their default version bounds.
        val ide = ZendeNoConnection()
        val zendeno = ZendeNoConnection()

        val reply = link(ide, zendeno, { accepted ->
            assertTrue(accepted)
            // The null bootclassPath becomes an empty array on the writer's side, so the reader
            // never sees null there.
            ide.writeCommand(ProfilingCommand(true, "Main", arrayOf(File("src")), arrayOf(File("classes")), null,
                "com.example.Main", "-v", "-Xmx1g", File("work"), File("/jdk"), "key"))
            // The IDE reads ZendeNo's single reply, which link returns.
            ide.readCommand()
        }) { received ->
            assertEquals(capabilities, received.getOrThrow())
            // The cast fails the test if any other command type arrives first.
            val command = zendeno.readCommand() as ProfilingCommand
            assertEquals("Main", command.sessionName)
            assertArrayEquals(arrayOf(File("classes")), command.classPath)
            assertEquals(File("work"), command.workingDirectory)
            assertEquals("-Xmx1g", command.jvmArguments)
            // RUNNING is checked at the end, after the graph configuration has crossed the link.
            zendeno.writeCommand(MethodGraphDataCommand(graph, GraphConfiguration.CpuConfiguration(true, ThreadStatus.RUNNING, null)))
        } as MethodGraphDataCommand

        val nodes = reply.data.nodes
        // Node order is kept: main first, then run.
        assertEquals(listOf("main", "run"), nodes.map { (it.methodDescriptor as MethodDescriptor).name })
        // the class descriptor is sent once and shared by both methods
        assertSame((nodes[0].methodDescriptor as MethodDescriptor).classDescriptor, (nodes[1].methodDescriptor as MethodDescriptor).classDescriptor)
        assertFalse((nodes[0].methodDescriptor as MethodDescriptor).classDescriptor.lambdaContiguous)
        // edges are linked to their nodes after reading
        assertEquals(900, nodes[0].edges.single().value)
        assertSame(nodes[1], nodes[0].edges.single().endNode)
        assertEquals(ThreadStatus.RUNNING, (reply.graphConfiguration as GraphConfiguration.CpuConfiguration).threadStatus)
    }

    @Test
    fun legacyRequestsCarryFilesAndNavigationComesBack() {
        val ide = LegacyIDESerializer()
        val zendeno = LegacyIDESerializer()
        val reply = link(ide, zendeno, { accepted ->
            assertTrue(accepted)
            // skipStartupDialog and testRunner keep their false defaults in this command.
            ide.writeCommand(RemoteProfilingCommand(false, "Remote", arrayOf(File("src")), arrayOf(File("lib/a.jar")), "key", "localhost", 8849))
            ide.readCommand()
        }) { received ->
            assertTrue(received.getOrThrow()!!.isSourceNavigation)
            val command = zendeno.readCommand() as RemoteProfilingCommand
            assertEquals("Remote", command.sessionName)
            assertArrayEquals(arrayOf(File("lib/a.jar")), command.classPath)
            assertEquals(8849, command.port)
            // The navigation goes back to the IDE side, where its session id "3" is checked.
            zendeno.writeCommand(navigation())
        } as NavigationCommand
        assertEquals("Main", reply.className)
        assertEquals("(I)V", reply.methodSignature)
        assertEquals("3", reply.sessionId)
    }

    @Test
    fun fieldNewerThanTheProtocolIsLeftOut() {
        val ide = ZendeNoConnection()
        // maxVersion 1 caps what the ZendeNo side negotiates, so fields introduced after version 1
        // are not written.
        val zendeno = ZendeNoConnection(maxVersion = 1)
        // The IDE side only reads, and ZendeNo writes the navigation once its handshake is done.
        val reply = link(ide, zendeno, { ide.readCommand() }) { zendeno.writeCommand(navigation()) } as NavigationCommand
        // The sent value was false, so true here is what the reader supplies for the omitted
        // field.
        assertTrue(reply.lambdaContiguous)
        // lambdaStart keeps the 1 that was sent, so it travels even at version 1.
        assertEquals(1, reply.lambdaStart)
    }

    @Test
    fun versionBelowTheMinimumIsRefusedOnBothSides() {
        // Requiring at least version 3 makes the handshake fail: ZendeNo's init throws
        // IncompatibleVersionException and the IDE's init returns false.
        val zendeno = ZendeNoConnection(minVersion = 3)
        // ideSide returns the init result unchanged, so it can be asserted after link.
        val accepted = link(ZendeNoConnection(), zendeno, { it }) { assertTrue(it.exceptionOrNull() is IncompatibleVersionException) }
        assertFalse(accepted)
    }

    @Test
    fun unknownIdReadsAsUnknownUntilTheCacheIsInvalidated() {
        // Each call builds a new Kryo, so the writer and every reader keep separate id caches.
        fun kryo() = Kryo().apply { setDefaultSerializer(KryoSerializerFactory(SerializerConfig(2, MethodDescriptor::class.java, ClassDescriptor::class.java))) }
        val writer = kryo()
        val descriptor = ClassDescriptor(5, "com.example.A")
        // The first write sends the descriptor in full and records id 5. Its bytes are discarded.
        Output(1024).use { first -> writer.writeObject(first, descriptor) }
        // The second write sends only id 5, which a fresh reader has never seen, so it reads back
        // ClassDescriptor.UNKNOWN.
        val second = Output(1024).apply { writer.writeObject(this, descriptor) }.toBytes()
        assertSame(ClassDescriptor.UNKNOWN, kryo().readObject(Input(second), ClassDescriptor::class.java))

        (writer.getDefaultSerializer(ClassDescriptor::class.java) as IdObjectSerializer<*>).forgetIds(listOf(5L))
        // After forgetIds drops id 5, this write sends the full descriptor again, and a fresh
        // reader gets its name.
        val third = Output(1024).apply { writer.writeObject(this, descriptor) }.toBytes()
        assertEquals("com.example.A", kryo().readObject(Input(third), ClassDescriptor::class.java).name)
    }

    @Test
    fun legacyClassFilterRejectsForeignClasses() {
        // The sender speaks Java serialization but sends a Date, which is not one of the legacy
        // requests.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            // the reader may close the link before the whole object is written
            val sender = CompletableFuture.runAsync {
                server.accept().use { socket ->
                    runCatching {
                        // ObjectOutputStream writes its stream header in the constructor; the Date
                        // is then flushed out.
                        ObjectOutputStream(socket.getOutputStream()).apply { writeObject(Date()); flush() }
                        // This read blocks until the reader closes the link. runCatching swallows
                        // the failure if the close comes early.
                        socket.getInputStream().read()
                    }
                }
            }
            Socket(InetAddress.getLoopbackAddress(), server.localPort).use {
                // initFromZendeNo must turn the foreign class into IncompatibleVersionException.
                assertThrows(IncompatibleVersionException::class.java) { LegacyIDESerializer().initFromZendeNo(it) }
            }
            // get rethrows any failure of the sender thread.
            sender.get()
        }
    }
}
