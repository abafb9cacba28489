package com.zendeno.integrations.idea.graph

import com.intellij.util.ui.ColumnInfo
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

/**
 * A numeric column: rows sort by value, the cell shows the formatted value.
 */
abstract class MethodColumn(name: String) : ColumnInfo<MethodNode<MethodDescriptor>, Any>(name) {
    abstract fun value(node: MethodNode<MethodDescriptor>): Long

    abstract fun format(node: MethodNode<MethodDescriptor>, duration: Long): Any

    override fun valueOf(item: MethodNode<MethodDescriptor>): Any = format(item, value(item))

    override fun getComparator(): Comparator<MethodNode<MethodDescriptor>> = compareBy { value(it) }
}
