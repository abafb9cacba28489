/*
 * Memoizes per-class lookups made while walking PSI: lambda positions, JVM class names and
 * method-node maps built by callers. The three cache methods are synchronized on the instance.
 * isSameClassOrFile is not synchronized and updates currentClass on every call.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLambdaExpression
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.findNonSerializableLambdas
import com.zendeno.integrations.idea.support.jvmName

@Suppress("UnstableApiUsage")
class LambdaIndexCache(
    val file: PsiFile?,
    var currentClass: PsiClass,
) {
    private val lambdaIndexes = mutableMapOf<PsiClass, Map<PsiLambdaExpression, Int>>()
    private val classKeys = mutableMapOf<PsiClass, String>()
    private val methodNodeCache = mutableMapOf<String, Map<PsiElement, MethodNode<MethodDescriptor>>>()

    @Synchronized
    fun getLambdaIndex(parentClass: PsiClass, lambda: PsiLambdaExpression, onlyNonPrivate: Boolean): Int {
        // The index is the lambda's position in the list returned by findNonSerializableLambdas.
        // For example, lambdas [a, b, c] give b the index 1, and a lambda not in the list yields
        // -1.
        return lambdaIndexes.computeIfAbsent(parentClass) {
            parentClass.findNonSerializableLambdas(onlyNonPrivate)
                .withIndex().associate { it.value to it.index }
        }[lambda] ?: -1
    }

    @Synchronized
    fun getClassKey(parentClass: PsiClass): String {
        return classKeys.computeIfAbsent(parentClass) { it.jvmName }
    }

    @Synchronized
    fun getCachedMethodNodes(
        className: String,
        function: () -> HashMap<PsiElement, MethodNode<MethodDescriptor>>,
    ): Map<PsiElement, MethodNode<MethodDescriptor>> {
        // function runs only on the first request for a className; later calls return the stored
        // map.
        return methodNodeCache.computeIfAbsent(className) {
            function.invoke()
        }
    }

    /**
     * Example: with currentClass A, passing B from the same file returns true and leaves B as
     * currentClass.
     */
    fun isSameClassOrFile(otherClass: PsiClass): Boolean {
        val previousClass = currentClass
        currentClass = otherClass
        return otherClass == previousClass || file == otherClass.containingFile
    }
}
