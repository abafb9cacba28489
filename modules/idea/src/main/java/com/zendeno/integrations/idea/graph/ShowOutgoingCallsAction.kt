package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

@ZendeNoInternal
class ShowOutgoingCallsAction : CallsActionBase("Outgoing Profiled Calls") {
    /**
     * Each call creates a new callees popup for the given node.
     */
    override fun createView(node: MethodNode<MethodDescriptor>) = createOutgoingView(node)

    fun createOutgoingView(methodNode: MethodNode<MethodDescriptor>) = MethodNodeData(methodNode, EdgeDirection.OUTGOING)
}
