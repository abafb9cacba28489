package com.zendeno.integrations.idea.graph

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

/**
 * Editor action that opens the callers or callees popup of the profiled method at the caret.
 */
abstract class CallsActionBase(text: String) : BaseMethodNodeAction(text) {
    abstract fun createView(node: MethodNode<MethodDescriptor>): MethodNodeData

    override fun showMethod(methodNode: MethodNode<MethodDescriptor>, editor: Editor, element: PsiElement) {
        createView(methodNode).showPopup(JBPopupFactory.getInstance().guessBestPopupLocation(editor), element)
    }
}
