/*
 * Specialises the id-based serializer for MethodDescriptor: each descriptor passed to resolve is
 * rebuilt with pooled name and signature strings, so equal strings share one instance while id and
 * class descriptor carry over unchanged.
 */
package com.zendeno.integrations.launcher

import com.esotericsoftware.kryo.Kryo
import com.zendeno.integrations.data.MethodDescriptor
import gnu.trove.map.hash.TLongObjectHashMap
import gnu.trove.set.hash.TLongHashSet

class MethodDescriptorSerializer(
    kryo: Kryo,
    config: SerializerConfig,
    writtenIds: TLongHashSet,
    readObjects: TLongObjectHashMap<MethodDescriptor>,
    unknownObject: MethodDescriptor
): IdObjectSerializer<MethodDescriptor>(
    kryo,
    MethodDescriptor::class.java,
    config,
    writtenIds,
    readObjects,
    unknownObject
) {
    /**
     * Maps each string to the first equal instance seen; entries are never removed, so pooling
     * spans this serializer's lifetime.
     */
    private val internTable = HashMap<String, String>()

    override fun resolve(value: MethodDescriptor): MethodDescriptor = MethodDescriptor(
        value.id,
        intern(value.name),
        intern(value.signature),
        value.classDescriptor
    )

    private fun intern(s: String): String =
        internTable.getOrPut(s) { s }
}
