package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

@PluginComponent
class ShowIncomingCallsAction : CallsActionBase("Incoming Profiled Calls") {
    /**
     * Each call creates a new IncomingCallsView for the given node.
     */
    override fun createView(node: MethodNode<MethodDescriptor>) = createIncomingView(node)

    fun createIncomingView(methodNode: MethodNode<MethodDescriptor>) = IncomingCallsView(methodNode)
}
