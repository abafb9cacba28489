/*
 * Shows each method node's invocation count as a formatted number, or "n/a" when the table marks
 * the data as not instrumented.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.util.formatNumber

/**
 * Column configuration for the invocations column.
 */
class InvocationsColumnInfo : MethodColumnInfo(ThreadStatus.INVOCATIONS_TITLE) {
    /**
     * Set by MethodTablePanel.setData from the CPU configuration, and true when no configuration
     * is given.
     */
    var instrumented: Boolean = true

    protected fun formatValue(node: MethodNode<MethodDescriptor>, value: Long): String {
        // The number shown is node.count, read through getInvocationCount.
        return if (instrumented) formatNumber(getInvocationCount(node)) else "n/a"
    }

    override fun getValue(node: MethodNode<MethodDescriptor>, value: Long): Any? {
        return formatValue(node, value)
    }

    override fun getInvocationCount(node: MethodNode<MethodDescriptor>) : Long {
        return node.count
    }
}
