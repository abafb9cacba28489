package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

@ZendeNoInternal
class ShowIncomingCallsAction : CallsActionBase("Incoming Profiled Calls") {
    /**
     * Each call creates a new callers popup for the given node.
     */
    override fun createView(node: MethodNode<MethodDescriptor>) = createIncomingView(node)

    fun createIncomingView(methodNode: MethodNode<MethodDescriptor>) = MethodNodeData(methodNode, EdgeDirection.INCOMING)
}
