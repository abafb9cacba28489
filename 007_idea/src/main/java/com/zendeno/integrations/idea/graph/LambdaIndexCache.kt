/*
 * Caches per-class lambda positions, class names and method-node maps so repeated lookups skip
 * recomputation by PsiClassMembers or a caller-supplied builder. The three lookup methods are
 * synchronized on the instance and fill their maps with getOrPut, so each key is computed once and
 * kept for the cache's lifetime. updateCurrentClass tracks the class being processed and reports
 * whether it matches the previous one or the file the cache was built for.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLambdaExpression
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.actions.PsiClassMembers

class LambdaIndexCache(private val containingFile: PsiFile?, currentClass: PsiClass) {
    
    /**
     * Built once per class with the compact flag of the first call, so a later call with another
     * flag gets that same map.
     */
    private val lambdaIndexes = mutableMapOf<PsiClass, Map<PsiLambdaExpression, Int>>()
    
    private val classNames = mutableMapOf<PsiClass, String>()
    
    private val methodNodeCache = mutableMapOf<String, Map<PsiElement, MethodNode<MethodDescriptor>>>()
    
    private var currentClass: PsiClass = currentClass
    
    @Synchronized
    fun getLambdaIndex(parentClass: PsiClass, lambda: PsiLambdaExpression, compact: Boolean): Int {
        val lambdaIndex = lambdaIndexes.getOrPut(parentClass) {
            // Lambdas [a, b, c] become {a=0, b=1, c=2}; a lambda missing from the list makes
            // getLambdaIndex return -1.
            PsiClassMembers.getLambdas(parentClass, compact).withIndex().associate {
                it.value to it.index
            }
        }
        return lambdaIndex.getOrDefault(lambda, -1)
    }
    
    @Synchronized
    fun getClassName(parentClass: PsiClass): String {
        return classNames.getOrPut(parentClass) { PsiClassMembers.getClassName(parentClass) }
    }
    
    @Synchronized
    fun getMethodNodes(
            className: String,
            function: () -> HashMap<PsiElement, MethodNode<MethodDescriptor>>
    ): Map<PsiElement, MethodNode<MethodDescriptor>> {
        // The builder runs only when className has no entry, under the lock, and its HashMap is
        // stored as returned.
        return methodNodeCache.getOrPut(className, function)
    }
    
    // Switches to the given class; true if it was already the current class or lives in the same file
    fun updateCurrentClass(otherClass: PsiClass): Boolean {
        val result = otherClass == currentClass
        // The current class is replaced before the file check, so it changes whichever branch
        // returns.
        currentClass = otherClass
        if (result) {
            return true
        }
    
        // Compares against the file given at construction, not the previous class's file; two null
        // files count as equal.
        return containingFile == otherClass.containingFile
    }
    
}
