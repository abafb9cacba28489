/*
 * Finds method nodes for Kotlin elements by name. Only a KtElement whose getElementName is not
 * null is looked up, and that name is used directly as the graph key; every other element gives
 * null. Markers go on the element itself, while the name element is its name identifier when it
 * owns one.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.source.getElementName
import org.jetbrains.kotlin.psi.KtElement

@ZendeNoInternal
class KotlinProfilingMarkerProvider: MethodMarkerProvider() {
    override fun getMarkerElement(element: PsiElement): PsiElement = element

    override fun getNameElement(element: PsiElement): PsiElement = (element as? PsiNameIdentifierOwner)?.nameIdentifier ?: element

    override fun findMethodNode(element: PsiElement, graph: GraphPsiMapper): MethodNode<MethodDescriptor>? {
        if (element is KtElement) {
            element.getElementName()?.let {
                return graph.findNodeByKey(it)
            }
        }
        return null
    }
}
