/*
 * Shows a method's invocation count, which value takes from node.count. When isInstrumentation is
 * false, which GraphPanel sets from the configuration, the cell shows "n/a" instead of the
 * formatted number.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.formatNumber

class InvocationsColumn : MethodColumn(ThreadStatus.INVOCATIONS_TITLE) {
    /**
     * Starts as true, so counts are shown until a configuration turns instrumentation off.
     */
    var isInstrumentation = true

    public override fun format(node: MethodNode<MethodDescriptor>, duration: Long): Any {
        return formatNode(node, duration)
    }

    public override fun value(node: MethodNode<MethodDescriptor>): Long {
        return node.count
    }

    protected fun formatNode(node: MethodNode<MethodDescriptor>, duration: Long): String {
        return if (isInstrumentation) {
            formatNumber(value(node))
        } else {
            "n/a"
        }
    }
}
