/*
 * Serializes only classes marked with Serialize, and shapes each class's field list to the
 * protocol version held in the shared SerializerConfig. The constructor rejects unmarked classes.
 * It then prunes the cached fields: unmarked fields are dropped, and descriptor fields are bound
 * to the configured concrete classes. A field newer than the protocol is either dropped or given a
 * serializer that yields a default value. The same pruning runs again whenever the field cache is
 * rebuilt, and read lets PostProcessable results finish their setup once all fields are filled.
 */
package com.zendeno.integrations.launcher

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.factories.ReflectionSerializerFactory
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.serializers.FieldSerializer
import com.zendeno.integrations.commands.ClassDescField
import com.zendeno.integrations.commands.DefaultValue
import com.zendeno.integrations.commands.MethodDescField
import com.zendeno.integrations.commands.NoSerializer
import com.zendeno.integrations.commands.PostProcessable
import com.zendeno.integrations.commands.Serialize
import java.io.NotSerializableException

open class AnnotatedFieldSerializer<T>(kryo: Kryo,
                                       type: Class<*>,
                                       val serializerConfig: SerializerConfig) : FieldSerializer<T>(kryo, type) {

    // still false while the super constructor runs, which already calls rebuildCachedFields
    private val initialized = true

    /**
     * Runs after the super constructor has finished, so serializerConfig is assigned and the
     * pruning skipped during construction can happen here.
     */
    init {
        val type = getType()
        if (type.annotations.none { it.annotationClass == Serialize::class })
            throw NotSerializableException("only classes marked with ${Serialize::class.java.name} can be used: ${type.name}")
        applyFieldAnnotations()
    }

    public final override fun getType(): Class<*> = super.getType()

    override fun rebuildCachedFields() {
        super.rebuildCachedFields()
        // During the super constructor serializerConfig is not yet assigned, so applying the
        // annotations then would fail; later rebuilds must re-prune or removed fields would come
        // back.
        if (initialized) applyFieldAnnotations()
    }

    override open fun read(kryo: Kryo, input: Input, type: Class<T>): T {
        val inst: T = super.read(kryo, input, type)
        if (inst is PostProcessable) inst.postProcessCreation()
        return inst
    }

    private fun applyFieldAnnotations() {
        fields.forEach { field ->
            if (field.field.annotations.any { it.annotationClass == MethodDescField::class }) {
                field.setClass(serializerConfig.methodDescClass, null)
            } else if (field.field.annotations.any { it.annotationClass == ClassDescField::class }) {
                field.setClass(serializerConfig.classDescClass, null)
            }
            val serialize = field.field.annotations.firstOrNull { it.annotationClass == Serialize::class } as? Serialize
            if (serialize == null) {
                removeField(field.field.name)
            } else if (serialize.value > serializerConfig.protocolVersion) {
                // fields newer than the negotiated protocol are not transferred and need a default value
                val defaultValue = field.field.annotations.firstOrNull { it.annotationClass == DefaultValue::class } as? DefaultValue
                if (defaultValue == null) {
                    removeField(field.field.name)
                } else if (defaultValue.customSerializer != NoSerializer::class) {
                    val serializer: Serializer<*> = ReflectionSerializerFactory(defaultValue.customSerializer.java).makeSerializer(getKryo(), field.field.type)
                    field.setSerializer(serializer)
                } else {
                    // Example: with protocol version 1, an int field marked Serialize with value 2
                    // and DefaultValue "5" writes nothing and reads back as 5.
                    field.setSerializer(DefaultValueSerializer(field.field.type, defaultValue.value))
                }
            }
        }
    }
}
