/*
 * Backs a sortable table of method nodes with name, total time, self time and invocation columns,
 * sorted descending on column 1 (Total Time) at start. setItems recomputes two pieces of derived
 * state before handing the list on. The first is the set of repeated qualified names, which the
 * name column reads through its tableModel back-reference. The second is a per-column maximum,
 * stored in columnTotals.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.util.ui.ListTableModel
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.ClassFileLoader
import javax.swing.SortOrder

/**
 * Table model for a list of method nodes with total and self time columns. Method names that occur
 * more than once are shown together with their parameter types.
 */
class MethodTableModel : ListTableModel<MethodNode<MethodDescriptor>>(
    arrayOf(
        object : MethodNameColumn("Method") {
            override fun getValue(item: MethodNode<MethodDescriptor>): String {
                val qualifiedName = qualifiedName(item)
                // Until tableModel is assigned, the comparison with true falls back to the plain
                // name.
                return if (tableModel?.duplicateNames?.contains(qualifiedName) == true) {
                    qualifiedName + ClassFileLoader.parseParameterTypes(item.methodDescriptor.signature)
                } else qualifiedName
            }

            override fun cellValue(item: MethodNode<MethodDescriptor>) = getValue(item)
        },
        object : FormattedColumn("Total Time") {
            override fun value(node: MethodNode<MethodDescriptor>) = node.value
        },
        object : FormattedColumn("Self Time") {
            override fun value(node: MethodNode<MethodDescriptor>) = node.selfValue
        },
        InvocationsColumn()
    ),
    emptyList(),
    1,
    SortOrder.DESCENDING
) {

    var duplicateNames: Set<String> = emptySet()

    init {
        isSortable = true
        // The columns are created before this model exists, so their back-reference is set here.
        columnInfos.filterIsInstance<MethodNameColumn>().forEach { it.tableModel = this }
    }

    override fun setItems(items: List<MethodNode<MethodDescriptor>>) {
        val groupedByName = items.groupBy(::qualifiedName)
        // Two overloads of "a.B.run" make "a.B.run" a duplicate, so both rows show their parameter
        // types.
        duplicateNames = groupedByName.filter { it.value.size > 1 }.keys
        val methodColumns = columnInfos.filterIsInstance<MethodColumn>()
        // Each total is the largest value of that column across the items, or 0 when the list is
        // empty.
        columnTotals = methodColumns.associateWith { col ->
            items.asSequence().map(col::value).maxOrNull() ?: 0L
        }
        // The derived state is set first, so the table refresh fired by super.setItems already
        // sees the new names and totals.
        super.setItems(items)
    }

    var columnTotals: Map<MethodColumn, Long> = emptyMap()

    fun getColumnTotal(col: MethodColumn): Long = columnTotals[col] ?: 0L
}
