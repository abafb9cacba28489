package com.zendeno.integrations.data

import com.zendeno.integrations.commands.Serialize

@Serialize
class MethodEdge<T>(
    @Serialize val startNode: MethodNode<T>,
    @Serialize val endNode: MethodNode<T>,
    @Serialize val lineNumber: Short,
) {
    @Serialize var count = 0L
    @Serialize var value = 0L

    var algoData: Any? = null

    /**
     * Adds the other edge's totals; algoData keeps the first non-null value and is never
     * overwritten.
     */
    operator fun plusAssign(methodEdge: MethodEdge<T>) {
        count += methodEdge.count
        value += methodEdge.value
        if (algoData == null && methodEdge.algoData != null) {
            algoData = methodEdge.algoData
        }
    }

    /**
     * Equality and hash use only the two end nodes, so edges differing in line number, count or
     * value still match.
     */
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

    private constructor() : this(UNKNOWN_METHOD_NODE as MethodNode<T>, UNKNOWN_METHOD_NODE as MethodNode<T>, 0)
}
