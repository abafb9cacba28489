/*
 * An editor action base that finds the profiling method node under the caret and passes it to a
 * subclass through handleMethodNode. invoke needs an element at the caret and an active graph
 * session, then takes the first line marker provider registered for the caret's language that is a
 * MarkerProviderBase. findMethodNode has that provider resolve each element and look up its node,
 * moving to the parent on each miss. If any of these steps finds nothing, the action returns
 * without doing anything.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.actions.BaseCodeInsightAction
import com.intellij.codeInsight.daemon.LineMarkerProviders
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode

abstract class LineMarkerAction(menuText: String) : BaseCodeInsightAction(true), CodeInsightActionHandler {

    init {
        templatePresentation.setText(menuText)
    }

    override fun isValidForLookup(): Boolean {
        return true
    }

    /**
     * The action is its own handler, so the base action routes execution to invoke below.
     */
    override fun getHandler(): CodeInsightActionHandler {
        return this
    }

    /**
     * invoke runs without holding a write action.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        val offset = editor.caretModel.offset
        val elementAtCaret = file.findElementAt(offset)
        if (elementAtCaret == null) {
            return
        }

        val graphSession = GraphManager.getInstance(project).getGraphMode()
        if (graphSession == null) {
            return
        }
        
        // The language is taken at the caret offset, so in a file mixing languages the providers
        // of the fragment under the caret are used.
        val languageForPsi = PsiUtilCore.getLanguageAtOffset(file, offset)
        val allForLanguageExtensions = LineMarkerProviders.getInstance().allForLanguageOrAny(languageForPsi)
        // When no provider of this type is registered for the language, the action ends here
        // silently.
        val markerProvider = allForLanguageExtensions
                .find { it is MarkerProviderBase } as? MarkerProviderBase
                ?: return
        val methodNode = findMethodNode(elementAtCaret, file, graphSession, markerProvider)
        if (methodNode != null) {
            handleMethodNode(methodNode, editor, elementAtCaret)
        }
    }

    abstract fun handleMethodNode(methodNode: MethodNode<MethodDescriptor>,
                                  editor: Editor,
                                  elementAtCaret: PsiElement)

    // Walks up the PSI tree until an element with a method node is found
    private fun findMethodNode(psiElement: PsiElement,
                               file: PsiFile,
                               graphSession: GraphSession,
                               markerProvider: MarkerProviderBase): MethodNode<MethodDescriptor>? {
        // Each level is resolved afresh, so the provider decides which element a given PSI node
        // maps to before the lookup.
        val element = markerProvider.resolveElement(psiElement)
        val methodNode = markerProvider.getMethodNode(element, graphSession)
        if (methodNode != null) {
            return methodNode
        }
        
        // Recursion depth equals the element's depth in the tree; it ends at an element whose
        // parent is null.
        var parent = psiElement.parent
        if (parent != null) {
            return findMethodNode(parent, file, graphSession, markerProvider)
        }

        return null
    }

}
