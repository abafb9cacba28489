package com.zendeno.integrations.idea.graph

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.psi.PsiElement
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

/**
 * Marks the elements that have a node in the project's current graph. Without a graph there are no
 * markers.
 */
abstract class MethodMarkerProvider : LineMarkerProvider {
    /**
     * The element whose node is looked up for the given element.
     */
    abstract fun getMarkerElement(element: PsiElement): PsiElement

    /**
     * The element the gutter icon is anchored on.
     */
    abstract fun getNameElement(element: PsiElement): PsiElement

    abstract fun findMethodNode(element: PsiElement, graph: GraphPsiMapper): MethodNode<MethodDescriptor>?

    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        val graph = GraphManager.getInstance(element.project).graph ?: return null
        val methodNode = findMethodNode(element, graph) ?: return null
        return IncomingMarkerNode(getNameElement(element), methodNode)
    }
}
