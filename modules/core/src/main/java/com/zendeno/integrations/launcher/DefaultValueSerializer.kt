/*
 * Stands in for a field that is not transferred: write emits no bytes and read returns a value
 * parsed once from the annotation's string.
 */
package com.zendeno.integrations.launcher

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output

class DefaultValueSerializer(type: Class<*>, defaultValue: String) : Serializer<Any>(true, true) {

    /**
     * Parsed when the serializer is built, so a malformed default fails at that point. Types other
     * than the listed primitives and String need a public constructor taking a String. For
     * booleans, only "true" in any letter case yields true.
     */
    private val value: Any = when (type) {
        Int::class.javaPrimitiveType -> defaultValue.toInt()
        Long::class.javaPrimitiveType -> defaultValue.toLong()
        Double::class.javaPrimitiveType -> defaultValue.toDouble()
        Float::class.javaPrimitiveType -> defaultValue.toFloat()
        Byte::class.javaPrimitiveType -> defaultValue.toByte()
        Boolean::class.javaPrimitiveType -> defaultValue.toBoolean()
        Short::class.javaPrimitiveType -> defaultValue.toShort()
        Char::class.javaPrimitiveType -> defaultValue.get(0)
        String::class.java -> defaultValue
        else -> type.getConstructor(String::class.java).newInstance(defaultValue)
    }

    // nothing is written, the reading side always supplies the default value
    override fun write(kryo: Kryo?, output: Output?, value: Any) {
    }

    override fun read(kryo: Kryo?, input: Input?, type: Class<Any>?): Any {
        return value
    }
}
