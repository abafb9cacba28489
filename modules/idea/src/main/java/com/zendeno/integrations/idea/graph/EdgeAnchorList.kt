/*
 * Shows a list of method edges. Each row has a time, an optional invocation count and a target
 * label, drawn over a bar scaled to the largest edge time in the list. The shared renderer stores
 * the anchor and selection state of the row it last prepared in selectedAnchor and highlighted,
 * and its paintBackground reads them back, so a row's bar relies on render having run first for
 * that row. getData exposes the list's methodNode to actions under the method node key.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.ClassFileLoader
import com.zendeno.integrations.idea.support.SelectionColors
import com.zendeno.integrations.idea.support.formatDuration
import com.zendeno.integrations.idea.support.formatNumber
import com.intellij.openapi.actionSystem.DataProvider
import java.awt.Component
import java.awt.Graphics2D
import javax.swing.JList
import javax.swing.ListCellRenderer

@Suppress("UnstableApiUsage")
internal class EdgeAnchorList(
    methodEdgeAnchors: List<MethodEdgeAnchor>,
    val methodNode: MethodNode<MethodDescriptor>,
    element: PsiElement,
) : JBList<MethodEdgeAnchor>(methodEdgeAnchors), DataProvider {
    /**
     * The largest edge value among the anchors; it is 0 for an empty list, which turns the bars
     * off.
     */
    val maxTime = methodEdgeAnchors.map { it.methodEdge.value }.maxOrNull() ?: 0L
    var selectedAnchor: MethodEdgeAnchor? = null
    var highlighted = false

    /**
     * Only the method node key is answered; every other data id gets null.
     */
    override fun getData(dataId: String): MethodNode<MethodDescriptor>? {
        return when (dataId) {
            MethodDataKeys.methodNodeKey().name -> methodNode
            else -> null
        }
    }

    init {
        val renderer = object : SimpleColoredComponent(), ListCellRenderer<MethodEdgeAnchor?> {
            fun render(
                list: JList<out MethodEdgeAnchor?>,
                value: MethodEdgeAnchor?,
                index: Int,
                selected: Boolean,
                cellHasFocus: Boolean
            ): Component {
                // Saved for paintBackground, which paints the same row after this call returns.
                selectedAnchor = value
                highlighted = selected
                clear()
                if (value != null) {
                    append(formatDuration(value.methodEdge.value), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                    // The invocation count is appended only for instrumented data with a count
                    // above zero.
                    val cpuConfiguration = GraphManager.getInstance(element.project).graph?.cpuConfiguration
                    if (cpuConfiguration != null && cpuConfiguration.instrumentation && value.methodEdge.count > 0) {
                        append(
                            " (" + formatNumber(value.methodEdge.count) + " " + cpuConfiguration.threadStatus.invocationsAbbreviation + ")",
                            SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
                        )
                    }
                    // The SELF descriptor marks time spent in the method itself, so it gets a
                    // fixed label instead of a name.
                    if (value.methodNode.methodDescriptor == MethodDescriptor.SELF) {
                        append(" <self time>", SimpleTextAttributes.REGULAR_ATTRIBUTES)
                    } else {
                        append(" ${MethodDataKeys.anchorLabel(value)}", SimpleTextAttributes.REGULAR_ATTRIBUTES)
                        // Parameter types are grayed on unselected rows and plain on the selected
                        // row.
                        if (value.needsSignature) {
                            append(
                                ClassFileLoader.parseParameterTypes(value.methodNode.methodDescriptor.signature),
                                if (selected) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.GRAYED_ATTRIBUTES
                            )
                        }
                    }
                }
                // The colors follow the list's selection state, so rows look like ordinary list
                // rows.
                if (selected) {
                    background = list.selectionBackground
                    foreground = list.selectionForeground
                } else {
                    background = list.background
                    foreground = list.foreground
                }
                return this
            }

            init {
                // The editor font is used so labels match the code text.
                font = EditorUtil.getEditorFont()
            }

            override fun getListCellRendererComponent(
                list: JList<out MethodEdgeAnchor?>?,
                value: MethodEdgeAnchor?,
                index: Int,
                isSelected: Boolean,
                cellHasFocus: Boolean
            ): Component {
                // Swing passes the owning list here; render requires it to be non-null.
                return render(list!!, value, index, isSelected, cellHasFocus)
            }

            // Draws a bar proportional to the edge's share of the largest edge time
            override fun paintBackground(g: Graphics2D, x: Int, width: Int, height: Int) {
                super.paintBackground(g, x, width, height)
                // Example: an edge value of 30 with maxTime 120 in a 200 px cell fills 30 / 120 *
                // 200 = 50 px starting at x. A maxTime of zero skips the bar and avoids dividing
                // by zero.
                if (maxTime > 0) {
                    val methodEdge = selectedAnchor?.methodEdge ?: return
                    g.color = SelectionColors.getColor(highlighted)
                    g.fillRect(x, 0, (methodEdge.value / maxTime.toDouble() * width).toInt(), height)
                }
            }
        }
        cellRenderer = renderer
    }
}
