/*
 * Resolves the code element at the editor caret to a profiled method node from the loaded graph,
 * then hands it to a subclass's showMethod. invoke gathers the leaf element at the caret, the
 * project's graph and the language's MethodMarkerProvider. findMethodNode then climbs the PSI tree
 * until the provider maps an element to a node.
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

@Suppress("UnstableApiUsage")
abstract class BaseMethodNodeAction(
    text: String
) : BaseCodeInsightAction(true), CodeInsightActionHandler {
    abstract fun showMethod(
        methodNode: MethodNode<MethodDescriptor>,
        editor: Editor,
        element: PsiElement
    )

    init {
        templatePresentation.text = text
    }

    override fun isValidForLookup(): Boolean = true

    override fun getHandler(): CodeInsightActionHandler = this

    /**
     * The handler runs outside a write action, since it only reads PSI and graph data.
     */
    override fun startInWriteAction(): Boolean = false

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        val offset = editor.caretModel.offset
        val elementAt = file.findElementAt(offset) ?: return
        // Each early return makes the action do nothing: no element at the caret, no graph loaded,
        // or, just below, no MethodMarkerProvider for the language.
        val graphPsiMapper = GraphManager.getInstance(project).graph ?: return
        val language = PsiUtilCore.getLanguageAtOffset(file, offset)
        // Only the first MethodMarkerProvider registered for the language, or for any language, is
        // consulted.
        val markerProvider = LineMarkerProviders.INSTANCE.allForLanguageOrAny(language).filterIsInstance<MethodMarkerProvider>().firstOrNull()
        if (markerProvider == null) return
        val methodNode = findMethodNode(elementAt, file, graphPsiMapper, markerProvider)
        if (methodNode != null) {
            showMethod(methodNode, editor, elementAt)
        }
    }

    // Walks up the PSI tree until an element with a profiled method node is found
    private fun findMethodNode(
        element: PsiElement,
        psiFile: PsiFile,
        graph: GraphPsiMapper,
        markerProvider: MethodMarkerProvider
    ): MethodNode<MethodDescriptor>? {
        val nodeAt = markerProvider.findMethodNode(markerProvider.getMarkerElement(element), graph)
        // At the file root the parent is null, so the climb stops, null comes back and invoke
        // shows nothing.
        if (nodeAt == null) {
            val parent = element.parent
            if (parent != null) {
                return findMethodNode(parent, psiFile, graph, markerProvider)
            }
        }
        return nodeAt
    }
}
