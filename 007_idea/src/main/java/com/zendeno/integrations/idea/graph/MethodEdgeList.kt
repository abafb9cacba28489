/*
 * A Swing list of method edges where each row shows the edge duration, an optional invocation
 * count and the target method, over a bar scaled to the largest edge value. One renderer instance
 * serves every row: getListCellRendererComponent stores the row's anchor and selection state in
 * the list's fields and paintBackground reads them back, so that order must hold per row. As a
 * DataProvider the list returns the node it was built with for the method node data key, and null
 * for any other id.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.actions.BarColors
import com.zendeno.integrations.idea.actions.ClassFileLoader
import com.zendeno.integrations.idea.actions.DurationFormatter
import java.awt.Component
import java.awt.Graphics2D
import javax.swing.JList
import javax.swing.ListCellRenderer

class MethodEdgeList(
        edges: List<MethodEdgeAnchor>,
        private val methodNode: MethodNode<MethodDescriptor>,
        element: PsiElement
) : JBList<MethodEdgeAnchor>(edges), DataProvider {

    /**
     * Set by the renderer for the row being drawn and read by its paintBackground; it is not the
     * list selection.
     */
    var selectedAnchor: MethodEdgeAnchor? = null
    var highlighted: Boolean = false
    /**
     * Largest edge value; an empty edge list gives 0, which turns the bars off.
     */
    val maxValue: Long = edges.map { it.methodEdge.value }.maxOrNull() ?: 0

    init {

        class EdgeCellRenderer : SimpleColoredComponent(), ListCellRenderer<MethodEdgeAnchor> {

            init {
                setFont(EditorUtil.getEditorFont())
            }

            override fun getListCellRendererComponent(list: JList<out MethodEdgeAnchor>, value: MethodEdgeAnchor?,
                                                      index: Int, selected: Boolean,
                                                      hasFocus: Boolean): Component {
                selectedAnchor = value
                highlighted = selected

                clear()
                if (value != null) {
                    // The duration always comes first and bold.
                    append("" + DurationFormatter.formatDuration(value.methodEdge.value), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                    
                    val graphManager = GraphManager.getInstance(element.project)
                    val graphSession: GraphSession? = graphManager.getGraphMode()
                    val configuration = graphSession?.cpuConfiguration
                    // The session is looked up on every render, so the count appears only while a
                    // session with instrumentation is active and the edge count is above zero.
                    if (configuration != null && configuration.instrumentation && value.methodEdge.count > 0) {
                        append(" (${DurationFormatter.formatGrouped(value.methodEdge.count)} ${configuration.getThreadStatus().getInvocationsAbbreviation()})",
                                SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                    }
                    // Rows for the SELF descriptor show "<self time>" instead of a name and never
                    // get a signature.
                    if (value.methodNode.methodDescriptor == MethodDescriptor.SELF) {
                        append(" <self time>", SimpleTextAttributes.REGULAR_ATTRIBUTES)
                    } else {
                        append(" " + MethodNodeKey.getDisplayName(value), SimpleTextAttributes.REGULAR_ATTRIBUTES)
                        if (value.needsSignature) {
                            // The signature is greyed on unselected rows and drawn in regular text
                            // on the selected one.
                            append(ClassFileLoader.formatSignature(value.methodNode.methodDescriptor.signature),
                                    if (selected) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.GRAYED_ATTRIBUTES)
                        }
                    }
                }
                // Colours are set on every call because the same component is reused for all rows.
                if (selected) {
                    background = list.selectionBackground
                    foreground = list.selectionForeground
                } else {
                    background = list.background
                    foreground = list.foreground
                }
                return this
            }

            // Draws a bar proportional to the edge's share of the largest edge value
            override fun paintBackground(g: Graphics2D, x: Int, width: Int, height: Int) {
                super.paintBackground(g, x, width, height)
                if (maxValue > 0 && selectedAnchor != null) {
                    val edge = selectedAnchor!!.methodEdge
                    g.color = BarColors.getColor(highlighted)
                    // With edge value 30, maxValue 120 and width 200, the bar is 30 / 120 * 200 =
                    // 50 pixels wide.
                    val w = (edge.value.toDouble() / maxValue * width).toInt()
                    g.fillRect(x, 0, w, height)
                }
            }
        }

        setCellRenderer(EdgeCellRenderer())
    }

    fun getDataNode(dataId: String): MethodNode<MethodDescriptor>? {
        // Matches the id by the key's name, so only that one data key yields the node.
        return if (dataId == MethodNodeKey.getDataKey().name) methodNode else null
    }

    override fun getData(dataId: String): Any? {
        return getDataNode(dataId)
    }

}
