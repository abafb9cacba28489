/*
 * Wraps a descriptor of type T with serialized count, value and selfValue totals. Its edges list
 * is not serialized and is filled by MethodGraph.postProcessCreation. Equality and hash depend
 * only on the descriptor, so nodes with different totals are still equal.
 */
package com.zendeno.integrations.data

import com.zendeno.integrations.commands.MethodDescField
import com.zendeno.integrations.commands.Serialize

@Serialize
class MethodNode<T: Any>(@Serialize @MethodDescField val methodDescriptor: T) {
    @Serialize
    var count: Long = 0

    @Serialize
    var value: Long = 0

    @Serialize
    var selfValue: Long = 0

    val edges = mutableListOf<MethodEdge<T>>()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as MethodNode<*>

        if (methodDescriptor != other.methodDescriptor) return false

        return true
    }

    override fun hashCode(): Int {
        return methodDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Node(methodDescriptor=$methodDescriptor, count=$count, value=$value, selfValue=$selfValue)"
    }

    /**
     * Unchecked cast: the default descriptor is MethodDescriptor.UNKNOWN whatever T is.
     */
    private constructor() : this(MethodDescriptor.UNKNOWN as T) {}
}
