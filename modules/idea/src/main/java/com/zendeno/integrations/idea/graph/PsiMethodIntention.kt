/*
 * Editor intention base: showMethod takes the session id of the project's current graph and calls
 * the subclass's showAnalysis only when one exists. With no graph it does nothing.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

abstract class PsiMethodIntention(text: String)
    : BaseMethodNodeAction(text) {

    override fun showMethod(methodNode: MethodNode<MethodDescriptor>, editor: Editor, element: PsiElement) {
        val project = element.getProject()
        val sessionId: String? = GraphManager.getInstance(project).graph?.sessionId
        if (sessionId != null) {
            showAnalysis(methodNode, sessionId)
        }
    }

    abstract fun showAnalysis(methodNode: MethodNode<MethodDescriptor>, sessionId: String)
}
