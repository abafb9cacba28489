/*
 * Sends each IdObject in full only once and afterwards only as a reference by id. The id set and
 * object map are owned by the caller, so this state outlives any one serializer. Every value
 * starts with a boolean: true is followed by the object's fields, and false by its id.
 */
package com.zendeno.integrations.launcher

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.zendeno.integrations.data.IdObject
import gnu.trove.map.hash.TLongObjectHashMap
import gnu.trove.set.hash.TLongHashSet

open class IdObjectSerializer<T : IdObject>(kryo: Kryo,
                                            type: Class<T>,
                                            config: SerializerConfig,
                                            private val writtenIds: TLongHashSet,
                                            private val readObjects: TLongObjectHashMap<T>,
                                            private val unknownObject: T)
    : AnnotatedFieldSerializer<T>(kryo, type, config) {

    init {
        // Kryo's copy then hands back the same instance, since objects are shared by id.
        isImmutable = true
    }

    // an object is written in full only the first time, afterwards only its id
    open fun writeIdObject(kryo: Kryo, output: Output, idObject: T) {
        // Example: writing descriptor 7 twice gives true plus its fields, then false plus the long
        // 7.
        if (writtenIds.add(idObject.id)) {
            output.writeBoolean(true)
            super.write(kryo, output, idObject)
        } else {
            output.writeBoolean(false)
            output.writeLong(idObject.id)
        }
    }

    override fun write(kryo: Kryo, output: Output, `object`: T) = writeIdObject(kryo, output, `object`)

    open fun readIdObject(kryo: Kryo, input: Input, type: Class<T>): T {
        if (input.readBoolean()) {
            val obj = resolve(super.read(kryo, input, type))
            readObjects.put(obj.id, obj)
            return obj
        } else {
            // An id with no full copy read earlier yields unknownObject instead of null.
            return readObjects[input.readLong()] ?: unknownObject
        }
    }

    override fun read(kryo: Kryo, input: Input, type: Class<T>): T = readIdObject(kryo, input, type)

    /**
     * The next write of a removed id sends the object in full again.
     */
    fun forgetIds(ids: Collection<Long>) {
        ids.forEach { writtenIds.remove(it) }
    }

    protected open fun resolve(value: T): T = value
}
