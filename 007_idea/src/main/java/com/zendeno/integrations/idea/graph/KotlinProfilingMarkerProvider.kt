/*
 * Resolves Kotlin elements to profiled call graph nodes through the key from getMethodKey,
 * returning null for non-Kotlin elements or when no key exists. Navigation goes to the
 * declaration's name identifier when it has one, while the name element is the element itself.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.source.getMethodKey
import org.jetbrains.kotlin.psi.KtElement

@PluginComponent
class KotlinProfilingMarkerProvider : MarkerProviderBase() {
    override fun getNameElement(element: PsiElement): PsiElement {
        return element
    }

    override fun getNavigationElement(element: PsiElement): PsiElement {
        return (element as? PsiNameIdentifierOwner)?.nameIdentifier ?: element
    }

    override fun getMethodNode(element: PsiElement, graph: GraphSession): MethodNode<MethodDescriptor>? {
        if (element is KtElement) {
            return graph.getMethodNode(element.getMethodKey() ?: return null)
        }
        return null
    }
}
