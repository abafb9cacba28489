/*
 * Selects one side of a method node's edges and turns each edge into an anchor on the node at its
 * other end; opposite switches between the two directions.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

internal enum class EdgeDirection {
    INCOMING {
        override fun collectAnchors(methodNode: MethodNode<MethodDescriptor>): List<MethodEdgeAnchor> {
            // An edge whose start and end are both this node passes both filters, so it appears in
            // either direction.
            return methodNode.edges.filter { it.endNode == methodNode }.map { MethodEdgeAnchor(it.startNode, it) }
        }

        override fun opposite(): EdgeDirection {
            return OUTGOING
        }
    },

    OUTGOING {
        override fun collectAnchors(methodNode: MethodNode<MethodDescriptor>): List<MethodEdgeAnchor> {
            return methodNode.edges.filter { it.startNode == methodNode }.map { MethodEdgeAnchor(it.endNode, it) }
        }

        override fun opposite(): EdgeDirection {
            return INCOMING
        }
    };

    abstract fun collectAnchors(methodNode: MethodNode<MethodDescriptor>): List<MethodEdgeAnchor>
    abstract fun opposite(): EdgeDirection
}
