/*
 * One MethodEdgeList row: a node and its edge; needsSignature, default false, adds the node's
 * formatted signature.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodEdge
import com.zendeno.integrations.data.MethodNode

data class MethodEdgeAnchor(
        val methodNode: MethodNode<MethodDescriptor>, 
        val methodEdge: MethodEdge<MethodDescriptor>,
        val needsSignature: Boolean = false)
