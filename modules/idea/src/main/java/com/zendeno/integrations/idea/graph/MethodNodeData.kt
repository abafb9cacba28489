/*
 * Serves a gutter marker for one method node as both tooltip provider and click handler. The
 * tooltip formats the node's total value; a click, or a direct call to showPopup, builds a panel
 * with MethodInfoPanel on top and a scrollable EdgeAnchorList of the related methods below. Both
 * parts follow the edge direction, which picks the analysis type and the anchors listed.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.Function
import com.zendeno.integrations.commands.AnalysisType
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.formatDuration
import java.awt.BorderLayout
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Tooltip and click handler of a marker: a click opens a popup with the method's time and the list
 * of its callers (or callees).
 */
class MethodNodeData internal constructor(
    val methodNode: MethodNode<MethodDescriptor>,
    internal val direction: EdgeDirection
) : Function<PsiElement, String>, GutterIconNavigationHandler<PsiElement> {

    /**
     * Markers built with only a node show callers.
     */
    constructor(methodNode: MethodNode<MethodDescriptor>) : this(methodNode, EdgeDirection.INCOMING)

    /**
     * The element is not used; e.g. a node's value renders as its formatDuration text followed by
     * " total time".
     */
    override fun `fun`(element: PsiElement): String = "${formatDuration(methodNode.value)} total time"

    override fun navigate(e: MouseEvent, element: PsiElement) {
        // The popup opens where the mouse was clicked.
        showPopup(RelativePoint(e), element)
    }

    fun showPopup(point: RelativePoint, element: PsiElement) {
        val content = createPopupContent(element)
        // The content serves as both the popup component and its preferred focus component.
        JBPopupFactory.getInstance().createComponentPopupBuilder(content, content).createPopup().show(point)
    }

    /**
     * Callers go with the backtraces analysis, callees with the cumulated outgoing calls.
     */
    fun createPopupContent(element: PsiElement): JComponent {
        val analysisType = if (direction == EdgeDirection.INCOMING) AnalysisType.BACKTRACES else AnalysisType.CUMULATED_OUTGOING
        return JPanel(BorderLayout()).apply {
            add(MethodInfoPanel(methodNode, analysisType, element), BorderLayout.NORTH)
            // The anchor list holds the nodes that direction.collectAnchors gathers from this
            // node, callers for INCOMING.
            add(ScrollPaneFactory.createScrollPane(EdgeAnchorList(direction.collectAnchors(methodNode), methodNode, element)), BorderLayout.CENTER)
        }
    }
}
