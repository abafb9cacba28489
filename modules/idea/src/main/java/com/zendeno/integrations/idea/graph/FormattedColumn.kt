/*
 * Renders a method column's cell as text by passing the node's value through formatDuration;
 * subclasses may override formatNode to build the string another way, and format returns whatever
 * it gives.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.formatDuration

abstract class FormattedColumn(name: String) : MethodColumn(name) {
    override fun format(node: MethodNode<MethodDescriptor>, duration: Long): Any {
        return formatNode(node, duration)
    }

    protected open fun formatNode(node: MethodNode<MethodDescriptor>, duration: Long): String {
        return formatDuration(value(node))
    }
}
