/*
 * Connects two processes over one socket using Java object serialization. The IDE side calls
 * initFromIDE and the other side calls initFromZendeNo. Both methods store their streams in the
 * shared fields, and writeCommand and readCommand throw IllegalStateException until one of them
 * has run. In the handshake, the IDE sends PROTOCOL_VERSION, the peer answers true or false, and
 * then the IDE sends two capability flags. Every incoming class is checked by the filter built in
 * createObjectInputStream.
 */
package com.zendeno.integrations.protocol

import com.zendeno.integrations.commands.Capabilities
import com.zendeno.integrations.commands.Command
import com.zendeno.integrations.launcher.AgentConnection
import com.zendeno.integrations.launcher.IncompatibleVersionException
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import java.net.Socket

class LegacyIDESerializer : AgentConnection {

    private var socketIn: ObjectInputStream? = null
    private var socketOut: ObjectOutputStream? = null

    override fun initFromIDE(socket: Socket, capabilities: Capabilities): Boolean {
        // Built before the input stream because the ObjectOutputStream constructor writes a header
        // that the peer's ObjectInputStream constructor blocks on. initFromZendeNo uses the
        // reverse order, so neither side waits forever.
        val socketOut = ObjectOutputStream(socket.getOutputStream())
        val socketIn = createObjectInputStream(socket)
        this.socketIn = socketIn
        this.socketOut = socketOut

        socketOut.writeObject(PROTOCOL_VERSION)

        // The cast throws ClassCastException if the peer sends anything other than a Boolean. A
        // false reply means the peer rejected the version.
        val response = socketIn.readObject() as Boolean
        if (!response) {
            return false // failed handshake
        }

        // These two writes must stay in the same order as the two reads in initFromZendeNo.
        socketOut.writeObject(capabilities.isSourceNavigation)
        socketOut.writeObject(capabilities.isBytecodeNavigation)

        return true
    }

    override fun initFromZendeNo(socket: Socket): Capabilities {
        val socketIn = createObjectInputStream(socket)
        val socketOut = ObjectOutputStream(socket.getOutputStream())
        this.socketIn = socketIn
        this.socketOut = socketOut

        try {
            val version = socketIn.readObject()
            // This compares by boxed equality, so a version sent as anything other than the
            // Integer 5 is rejected.
            if (version != PROTOCOL_VERSION) {
                socketOut.writeObject(false)
                // The flush makes the rejection reach the IDE before this side throws.
                socketOut.flush()
                throw IncompatibleVersionException()
            }
            socketOut.writeObject(true)
            socketOut.flush()

            val sourceNavigation = socketIn.readObject() as Boolean
            val bytecodeNavigation = socketIn.readObject() as Boolean

            return Capabilities(
                0,
                sourceNavigation,
                bytecodeNavigation
            )
        } catch (e: IOException) {
            throw IncompatibleVersionException()
        } catch (e: ClassNotFoundException) {
            throw IncompatibleVersionException()
        }
    }

    override fun getZendeNoArguments(port: Int): List<String> {
        return listOf(CONNECT_PARAMETER, port.toString())
    }

    override fun writeCommand(command: Command) {
        val s = socketOut ?: throw IllegalStateException("socketOut not ready")
        // Commands whose toLegacyRequest returns null are dropped without writing anything.
        command.toLegacyRequest()?.let { s.writeObject(it) }
    }

    override fun readCommand(): Command? {
        val s = socketIn ?: throw IllegalStateException("socketIn not ready")
        // Any object that is not an AbstractRequest yields null instead of an error.
        return (s.readObject() as? AbstractRequest)?.toCommand()
    }

    override fun invalidateClassCache(ids: Collection<Long>) {
        // NO-OP
    }

    companion object {

        private const val PROTOCOL_VERSION = 5

        private fun createObjectInputStream(socket: Socket): ObjectInputStream =
            object : ObjectInputStream(socket.getInputStream()) {
                // The stream calls this for each class descriptor it reads, so a disallowed type
                // fails before its object is built.
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    val cls = super.resolveClass(desc)
                    if (!isAllowedClass(cls)) {
                        throw InvalidClassException(desc.name, "class not allowed in protocol")
                    }
                    return cls
                }
            }

        /**
         * Array types are unwrapped first, so String[][] is judged as String. Numbers count only
         * under java.lang: Integer passes, java.math.BigInteger does not.
         */
        private fun isAllowedClass(cls: Class<*>): Boolean {
            var c = cls
            while (c.isArray) {
                c = c.componentType
            }
            val name = c.name
            return c.isPrimitive ||
                c == String::class.java ||
                c == java.lang.Boolean::class.java ||
                c == java.lang.Character::class.java ||
                c == java.lang.Enum::class.java ||
                c == java.io.File::class.java ||
                (name.startsWith("java.lang.") && java.lang.Number::class.java.isAssignableFrom(c)) ||
                name.startsWith("com.zendeno.integrations.") ||
                (name.startsWith("java.util.") &&
                    (Collection::class.java.isAssignableFrom(c) || Map::class.java.isAssignableFrom(c)))
        }

        const val CONNECT_PARAMETER = "-connect"

    }

}
