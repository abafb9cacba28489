/*
 * Maps the nodes of a profiled method graph onto PSI elements in source classes. Nodes are indexed
 * by a text key built from the class name, the method name and the parameter part of the
 * signature, and their class descriptors are indexed by class name. For a PSI class, one
 * LambdaIndexCache is kept and reused while the same class or file is asked for. It fills its map
 * by loading the compiled class file, taking each matching method's lowest line number and
 * attaching the node to the first unmapped element on that line.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodGraph
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.ClassFileLoader
import com.zendeno.integrations.idea.support.lambdaPrefix
import com.zendeno.integrations.idea.support.skipWhitespaceForward
import com.zendeno.integrations.idea.support.substringUpTo

class GraphPsiMapper(
    val graph: MethodGraph<MethodDescriptor>,
    val cpuConfiguration: GraphConfiguration.CpuConfiguration,
    val sessionId: String
) {
    /**
     * For class "a.B", the dot is added only when the class name is non-empty. For names starting
     * with lambdaPrefix, the part of a descriptor such as "(I)V" before '(' is empty, so the key
     * ends in "()" and parameters are dropped. When keys collide, associateBy keeps the last node.
     */
    private val nodesByKey = graph.nodes.associateBy { methodNode ->
        val md = methodNode.methodDescriptor
        val name = md.name
        val signature = md.signature
        buildString {
            append(md.classDescriptor.name)
            if (isNotEmpty()) append('.')
            append(name)
            if (name.startsWith(lambdaPrefix)) append(signature.substringBefore('(')).append("()")
            else append(signature.substringUpTo(')'))
        }
    }

    /**
     * Nodes of the same class overwrite each other's entry, so there is one descriptor per class
     * name.
     */
    val classDescriptors = graph.nodes.associate {
        it.methodDescriptor.classDescriptor.name to it.methodDescriptor.classDescriptor
    }

    /**
     * This is a single-entry cache: only the index of the most recently requested class is held.
     */
    private var psiIndex: LambdaIndexCache? = null
    fun findNodeByKey(psiKey: String?) = psiKey?.let { nodesByKey[it] }

    fun findNode(element: PsiElement, rootElement: PsiClass, psiKey: String?) =
        psiKey?.let { getElementNodeMap(rootElement, psiKey)?.get(element) }

    /**
     * Asking for a different class or file replaces the cached index and drops the earlier one's
     * mappings.
     */
    fun getPsiIndex(psiClass: PsiClass) = if (psiIndex?.isSameClassOrFile(psiClass) == true) {
        psiIndex!!
    } else {
        LambdaIndexCache(
            psiClass.containingFile,
            psiClass
        ).also { this.psiIndex = it }
    }

    /**
     * Classes with no node in the graph give null here, so findNode returns null without loading
     * any class file.
     */
    private fun getElementNodeMap(rootElement: PsiClass, classKey: String) =
        if (classKey in classDescriptors) getPsiIndex(rootElement).getCachedMethodNodes(classKey) {
            collectElementNodes(rootElement, classKey)
        } else null

    private fun collectElementNodes(psiElement: PsiElement, concreteName: String): HashMap<PsiElement, MethodNode<MethodDescriptor>> {
        val selectionElementMap: HashMap<PsiElement, MethodNode<MethodDescriptor>> = HashMap()

        val classFile = psiElement.project.let { ClassFileLoader.findClassFile(concreteName, it) } ?: return selectionElementMap

        for (node in graph.nodes) {
            val methodDescriptor = node.methodDescriptor
            if (methodDescriptor.classDescriptor.name != concreteName) continue

            if (!isTrackedMethod(methodDescriptor, psiElement)) continue

            val method = classFile.methods.firstOrNull {
                it.name == methodDescriptor.name && it.descriptor == methodDescriptor.signature
            }

            val minLineNumber = ClassFileLoader.getMinLineNumber(method) ?: continue
            // JVM line numbers start at 1, while Document lines start at 0, hence the minus one.
            val elementAtLine = findLineAnchor(psiElement, minLineNumber - 1)

            // When two methods start on the same line, for example two lambdas, the second one
            // goes to the next unmapped sibling. A node with no element left is skipped.
            val unmappedElementAtLine = findUnmappedSibling(selectionElementMap, elementAtLine) ?: continue
            selectionElementMap[unmappedElementAtLine] = node
        }
        return selectionElementMap
    }

    // In Java sources only lambda bodies and static initializers are mapped; other languages map every method.
    private fun isTrackedMethod(methodDescriptor: MethodDescriptor, element: PsiElement): Boolean {
        val methodName = methodDescriptor.name
        // Because && binds tighter than ||, a Java name passes either by starting with
        // lambdaPrefix and holding more than two '$', or by being exactly "<clinit>".
        return when (element.language.id) {
            "JAVA" -> methodName.startsWith(lambdaPrefix) && methodName.count { it == '$' } > 2 ||
                    methodName == "<clinit>"
            else -> true
        }
    }

    // Moves forward over siblings that are already mapped to a node.
    private fun findUnmappedSibling(
        selectionElementMap: Map<PsiElement, MethodNode<MethodDescriptor>>,
        elementAtLine: PsiElement?
    ): PsiElement? {
        val next = elementAtLine ?: return null
        // This walks forward through consecutive mapped siblings. Running off the end of the
        // sibling list returns null.
        return if (selectionElementMap.containsKey(next)) {
            findUnmappedSibling(selectionElementMap, next.nextSibling)
        } else {
            next
        }
    }

    private fun findLineAnchor(psiElement: PsiElement, line: Int): PsiElement? {
        val containingFile = psiElement.containingFile ?: return null
        val document = PsiDocumentManager.getInstance(containingFile.project).getDocument(containingFile) ?: return null
        val requestedElement = containingFile.viewProvider.findElementAt(document.getLineStartOffset(line)) ?: return null
        // The element at a line start may be whitespace or a token that starts on an earlier line.
        // In that case the search moves forward past whitespace with skipWhitespaceForward.
        return if (document.getLineNumber(requestedElement.textOffset) == line && requestedElement !is PsiWhiteSpace) {
            requestedElement
        } else {
            requestedElement.skipWhitespaceForward()
        }
    }
}
