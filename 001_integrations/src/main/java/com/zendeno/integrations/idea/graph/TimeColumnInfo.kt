/*
 * Shared base for columns whose cells show a duration, formatted from the value passed in rather
 * than from the node.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.util.formatDuration

abstract class TimeColumnInfo(name: String) : MethodColumnInfo(name) {
    protected fun formatValue(node: MethodNode<MethodDescriptor>, value: Long): String {
        return formatDuration(value)
    }

    override fun getValue(node: MethodNode<MethodDescriptor>, value: Long): Any {
        return formatValue(node, value);
    }
}
