/*
 * Runs a version-negotiated, Kryo-encoded protocol over a socket, in either role. initFromZendeNo
 * or initFromIDE must run first: it opens the streams and settles the protocol version, and only
 * then can commands pass through writeCommand and readCommand. Reading and writing use separate
 * Kryo instances, each locked on its own, so one thread can read while another writes.
 */
package com.zendeno.integrations.launcher

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.KryoException
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.zendeno.integrations.commands.Capabilities
import com.zendeno.integrations.commands.Command
import com.zendeno.integrations.commands.CommandData
import com.zendeno.integrations.commands.InitData
import com.zendeno.integrations.data.ClassDescriptor
import java.io.IOException
import java.net.Socket
import kotlin.math.min
import kotlin.reflect.KClass

class ZendeNoConnection(private val serializerClasses: SerializerClasses = SerializerClasses(),
                          private val maxVersion: Int = getCurrentVersion(),
                          private val minVersion: Int = getMinVersion()) : AgentConnection {

    companion object {
        const val IDE_FLAG = "-ide"

        private const val CURRENT_VERSION = 2
        private const val MIN_VERSION = 1

        fun getCurrentVersion() = CURRENT_VERSION
        fun getMinVersion() = MIN_VERSION
    }

    private val readKryo = Kryo()
    private val writeKryo = Kryo()

    /**
     * Shared by both factories, so the version set during the handshake applies to reading and
     * writing alike.
     */
    private val config = SerializerConfig(MIN_VERSION, serializerClasses.methodDesc, serializerClasses.classDesc)

    init {
        val configure = { kryo: Kryo ->
            synchronized(kryo) {
                // The factory class must have a public constructor taking a SerializerConfig; each
                // Kryo gets its own instance and so its own id caches.
                kryo.setDefaultSerializer(serializerClasses.factory.getConstructor(SerializerConfig::class.java).newInstance(config))
            }
        }
        configure(readKryo)
        configure(writeKryo)
    }

    private var output: Output? = null

    private var input: Input? = null

    override fun initFromZendeNo(socket: Socket): Capabilities? {
        output = Output(socket.getOutputStream())
        input = Input(socket.getInputStream())
        // Example: maxVersion 5 gives min(5, 2) = 2, while maxVersion 1 with minVersion 2 falls
        // below the floor and becomes 0.
        var value = min(maxVersion, getCurrentVersion())
        if (value < getMinVersion() || value < minVersion) {
            value = 0
        }
        // InitData is sent even when value is 0, so the peer learns of the rejection before this
        // side throws.
        writeObject(InitData(value))
        if (value == 0) {
            throw IncompatibleVersionException()
        }
        // Set before Capabilities is read, so serializers built from here on include only fields
        // up to the agreed version.
        config.protocolVersion = value
        return readObject(Capabilities::class)
                ?: throw IOException("could not read capabilities")
    }

    override fun initFromIDE(socket: Socket,
                             capabilities: Capabilities): Boolean {
        output = Output(socket.getOutputStream())
        input = Input(socket.getInputStream())
        val initData = readObject(InitData::class)
        // A missing InitData counts as version 0 and is refused.
        val value = initData?.protocolVersion ?: 0
        return if (value >= getMinVersion()) {
            config.protocolVersion = value
            writeObject(capabilities)
            true
        } else {
            false
        }
    }

    override fun writeCommand(command: Command) {
        writeObject(CommandData(command))
    }

    override fun readCommand(): Command? {
        val commandData: CommandData? = readObject(CommandData::class)
        return commandData?.command
    }

    /**
     * Only the write side forgets, so the next write of each listed class descriptor carries it in
     * full again.
     */
    override fun invalidateClassCache(ids: Collection<Long>) {
        synchronized(writeKryo) {
            val classDescSerializer = writeKryo.getDefaultSerializer(ClassDescriptor::class.java)
            if (classDescSerializer is IdObjectSerializer<*>) {
                classDescSerializer.forgetIds(ids)
            }
        }
    }

    private fun writeObject(o: Any) {
        val sink: Output = output ?: throw IllegalStateException("output not ready")
        try {
            synchronized(writeKryo) {
                writeKryo.writeObject(sink, o)
                sink.flush()
            }
        } catch (e: KryoException) {
            // Unwraps Kryo's exception so callers see the underlying failure, such as an
            // IOException from the socket.
            throw e.cause ?: e
        }
    }

    private fun <R : Any> readObject(kc: KClass<R>): R? {
        val source: Input = input ?: throw IllegalStateException("input not ready")
        try {
            return synchronized(readKryo) {
                readKryo.readObject(source, kc.java)
            }
        } catch (e: KryoException) {
            throw e.cause ?: e
        }
    }

    override fun getZendeNoArguments(port: Int): List<String> {
        // Arguments for starting the peer: the flag, the port, then this side's current and
        // minimum versions.
        return listOf(IDE_FLAG, "$port", getCurrentVersion().toString(), getMinVersion().toString())
    }
}
