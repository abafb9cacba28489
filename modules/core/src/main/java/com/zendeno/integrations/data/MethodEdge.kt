/*
 * Records a call from one MethodNode to another at a line number, with count and value totals.
 * plusAssign merges a duplicate into them. Equality and hash use only the two endpoints, so edges
 * between the same nodes match whatever their lineNumber.
 */
package com.zendeno.integrations.data

import com.zendeno.integrations.commands.Serialize

@Serialize
class MethodEdge<T: Any>(@Serialize val startNode: MethodNode<T>, @Serialize val endNode: MethodNode<T>, @Serialize val lineNumber: Short) {
    @Serialize
    var count: Long = 0

    @Serialize
    var value: Long = 0

    var algoData: Any? = null

    operator fun plusAssign(methodEdge: MethodEdge<T>) {
        count += methodEdge.count
        value += methodEdge.value
        // Keeps this edge's algoData when it is set, and adopts the other edge's only when this
        // one is null.
        if (algoData == null && methodEdge.algoData != null) {
            algoData = methodEdge.algoData
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as MethodEdge<*>

        if (startNode != other.startNode) return false
        if (endNode != other.endNode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = startNode.hashCode()
        result = 31 * result + endNode.hashCode()
        return result
    }

    override fun toString(): String {
        return "Edge(startNode=$startNode, endNode=$endNode, count=$count, value=$value)"
    }

    /**
     * Both ends default to UNKNOWN_METHOD_NODE through an unchecked cast.
     */
    private constructor() : this(UNKNOWN_METHOD_NODE as MethodNode<T>, UNKNOWN_METHOD_NODE as MethodNode<T>, 0)
}
