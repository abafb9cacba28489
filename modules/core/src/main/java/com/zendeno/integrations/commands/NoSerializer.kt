package com.zendeno.integrations.commands

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output

/**
 * Marks a DefaultValue without a custom serializer; never used to transfer anything.
 */
class NoSerializer : Serializer<Any>() {

    override fun write(kryo: Kryo, output: Output, `object`: Any) = throw UnsupportedOperationException()

    override fun read(kryo: Kryo, input: Input, type: Class<Any>): Any = throw UnsupportedOperationException()
}
