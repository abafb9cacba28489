/*
 * Pairs an edge with the node at its other end; needsSignature tells the list renderer to append
 * the parameter types.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodEdge
import com.zendeno.integrations.data.MethodNode

internal data class MethodEdgeAnchor(
    val methodNode: MethodNode<MethodDescriptor>,
    val methodEdge: MethodEdge<MethodDescriptor>,
    val needsSignature: Boolean = false,
)
