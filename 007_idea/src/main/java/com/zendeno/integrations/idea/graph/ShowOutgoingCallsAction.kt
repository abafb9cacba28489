package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

@PluginComponent
class ShowOutgoingCallsAction : CallsActionBase("Outgoing Profiled Calls") {
    /**
     * Each call creates a new OutgoingCallsView for the given node.
     */
    override fun createView(node: MethodNode<MethodDescriptor>) = createOutgoingView(node)

    fun createOutgoingView(methodNode: MethodNode<MethodDescriptor>) = OutgoingCallsView(methodNode)
}
