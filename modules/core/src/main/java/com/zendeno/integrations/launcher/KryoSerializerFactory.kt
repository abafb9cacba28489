/*
 * Chooses a serializer per type. Files go by path, ClassDescriptor and MethodDescriptor go through
 * id caching, and every other type goes through the annotation-driven field serializer, which
 * throws for unmarked classes. The id sets and descriptor maps belong to this factory, so all
 * serializers it makes for one descriptor type share the same written and read state.
 */
package com.zendeno.integrations.launcher

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.factories.SerializerFactory
import com.zendeno.integrations.data.ClassDescriptor
import com.zendeno.integrations.data.MethodDescriptor
import gnu.trove.map.hash.TLongObjectHashMap
import gnu.trove.set.hash.TLongHashSet
import java.io.File

open class KryoSerializerFactory(protected val config: SerializerConfig) : SerializerFactory {

    protected val classIds = TLongHashSet()
    protected val methodIds = TLongHashSet()

    private val classDescriptors = TLongObjectHashMap<ClassDescriptor>()
    private val methodDescriptors = TLongObjectHashMap<MethodDescriptor>()

    override fun makeSerializer(kryo: Kryo, type: Class<*>): Serializer<*> {
        return when (type) {
            File::class.java -> FileSerializer()
            // Each call makes a new serializer, but all of them share classIds and
            // classDescriptors.
            ClassDescriptor::class.java -> IdObjectSerializer<ClassDescriptor>(kryo, type as Class<ClassDescriptor>, config, classIds, classDescriptors, ClassDescriptor.UNKNOWN)
            MethodDescriptor::class.java -> MethodDescriptorSerializer(kryo, config, methodIds, methodDescriptors, MethodDescriptor.UNKNOWN)
            else -> AnnotatedFieldSerializer<Any>(kryo, type, config)
        }
    }
}
