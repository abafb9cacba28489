/*
 * Marks a PSI element with a fixed incoming-calls icon, loaded once in the companion. The public
 * constructor wraps the method node in a single MethodNodeData and passes it to MarkerNode as both
 * data arguments.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.util.IconLoader
import com.intellij.psi.PsiElement
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import javax.swing.Icon

class IncomingMarkerNode private constructor(element: PsiElement, data: MethodNodeData):
    MarkerNode(element, icon, data, data) {
    companion object {
        val icon: Icon = IconLoader.getIcon("/icons/zendeno_incoming_12.png")
    }

    constructor(element: PsiElement, methodNode: MethodNode<MethodDescriptor>) : this(element, MethodNodeData(methodNode))

}
