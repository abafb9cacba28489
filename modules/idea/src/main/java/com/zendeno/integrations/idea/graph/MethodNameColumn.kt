/*
 * Base of the name columns: cell text and sort order both come from cellValue, which defaults to
 * getValue, so a subclass that overrides cellValue changes what is shown and how rows sort
 * together.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.util.ui.ColumnInfo
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

/**
 * The method name column; tableModel is the model that holds it.
 */
abstract class MethodNameColumn(name: String) : ColumnInfo<MethodNode<MethodDescriptor>, String>(name) {
    /**
     * Null until the owning model assigns itself; nothing in this class reads it.
     */
    var tableModel: MethodTableModel? = null

    abstract fun getValue(item: MethodNode<MethodDescriptor>): String

    open fun cellValue(item: MethodNode<MethodDescriptor>): String = getValue(item)

    override fun valueOf(item: MethodNode<MethodDescriptor>): String = cellValue(item)

    /**
     * Sorts by cell text, so rows order as they read.
     */
    override fun getComparator(): Comparator<MethodNode<MethodDescriptor>> = compareBy { cellValue(it) }
}
