/*
 * Table model that lists method nodes under a name column, total and self time columns and an
 * instrumentation column. By default it sorts descending on index 1, the total time. setItems
 * recomputes the duplicate names and each value column's maximum before passing the list to the
 * base model. This keeps the name column and getMaxValue in step with the current items.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.util.ui.ListTableModel
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.actions.toReadableSignature
import javax.swing.SortOrder

class MethodTableModel : ListTableModel<MethodNode<MethodDescriptor>>(
  arrayOf(
    object : StringColumn("Method") {
      override fun MethodNode<MethodDescriptor>.columnValue(): String {
        val classAndMethod = this.classAndMethod
        // Methods sharing a class and name are told apart by their signature
        return if (model?.duplicateKeys?.contains(classAndMethod) == true) {
          val sig = toReadableSignature(methodDescriptor.signature)
          classAndMethod + sig
        } else {
          classAndMethod
        }
      }
    },
    object : LongColumn("Total Time") {
      override fun MethodNode<MethodDescriptor>.computeValue(): Long {
        return value
      }
    },
    object : LongColumn("Self Time") {
      override fun MethodNode<MethodDescriptor>.computeValue(): Long {
        return selfValue
      }
    },
    InstrumentationColumn()
  ),
  emptyList<MethodNode<MethodDescriptor>>(),
  1, SortOrder.DESCENDING
) {
  init {
    isSortable = true
  }

  var duplicateKeys: Set<String> = emptySet()
  var maxValues: Map<ValueColumn<*>, Long> = emptyMap()

  override fun setItems(items: List<MethodNode<MethodDescriptor>>) {
    val map = mutableMapOf<String, MutableList<MethodNode<MethodDescriptor>>>()
    // Groups the nodes by their class-and-method name so that overloads land in one list.
    items.forEach { map.getOrPut(it.classAndMethod) { mutableListOf() }.add(it) }
    // Only names held by more than one node are kept, e.g. two overloads of "a.B.run" put
    // "a.B.run" in the set.
    duplicateKeys = map.filterValues { it.size > 1 }.keys

    val valueColumns = columnInfos.filterIsInstance<ValueColumn<MethodNode<MethodDescriptor>>>()
    // Each value column maps to its largest extracted value, or 0 when the list is empty.
    maxValues = valueColumns.associateWithTo(mutableMapOf()) { col -> items.map { col.extract(it) }.maxOrNull() ?: 0L }
    super.setItems(items)
  }

  // A column with no recorded maximum, such as the name column, gives 0.
  fun getMaxValue(column: ColumnInfoBase<*>) = maxValues[column] ?: 0L
}
