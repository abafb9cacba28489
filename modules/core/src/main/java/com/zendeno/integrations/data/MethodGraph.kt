/*
 * Holds a call graph as lists of nodes and edges. Node edge lists are not serialized, so
 * postProcessCreation must run after creation to link each edge into both of its endpoints.
 */
package com.zendeno.integrations.data

import com.zendeno.integrations.commands.PostProcessable
import com.zendeno.integrations.commands.Serialize

@Serialize
open class MethodGraph<T: Any>(@Serialize val nodes: List<MethodNode<T>>, @Serialize val edges: List<MethodEdge<T>>): PostProcessable {
    override fun toString(): String {
        return "MethodGraph(nodes=${nodes.joinToString("\n")}\n\nedges=${edges.joinToString("\n")})"
    }

    override fun postProcessCreation() {
        // Calling this twice adds every edge twice. An edge whose start and end are the same node
        // is added to that node's list twice.
        for (edge in edges) {
            edge.startNode.edges.add(edge)
            edge.endNode.edges.add(edge)
        }
    }

    private constructor() : this(emptyList(), emptyList()) {}
}
