/*
 * Memoizes per-class PSI lookups: lambda positions, JVM class names and method node maps keyed by
 * PSI element. The three getters are synchronized on the instance and fill their maps lazily with
 * getOrPut, so later calls reuse the first computed value. isSameFile also moves the tracked
 * current class, so callers must expect each call to change what the next call compares against.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLambdaExpression
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.util.getJvmName
import com.zendeno.integrations.idea.util.getNonSerializableLambdas

/**
 * Caches information derived from a PSI class object.
 */
class PsiClassCache(private val containingFile: PsiFile?, private var currentClass: PsiClass) {

    private val lambdaIndexes: MutableMap<PsiClass, Map<PsiLambdaExpression, Int>> = mutableMapOf()

    private val classNames: MutableMap<PsiClass, String> = mutableMapOf()

    private val methodNodesByClass: MutableMap<String, Map<PsiElement, MethodNode<MethodDescriptor>>> = mutableMapOf()

    /**
     * Computed once per parent class. A later call with a different directOnly
     * flag reuses the first result. Returns -1 when the lambda is not in the list.
     */
    @Synchronized
    fun getLambdaIndex(parentClass: PsiClass, lambda: PsiLambdaExpression, directOnly: Boolean) : Int {
        // The lambdas are numbered in list order. For [a, b, c] the map is a→0, b→1, c→2, so
        // looking up b returns 1.
        val map = lambdaIndexes.getOrPut(parentClass, { getNonSerializableLambdas(parentClass, directOnly).withIndex().associate { (i, lambda) -> lambda to i } });

        return map.getOrDefault(lambda, -1);
    }

    @Synchronized
    fun getClassName(parentClass: PsiClass) : String {
        // Each class's JVM name is computed at most once and then served from classNames.
        return classNames.getOrPut(parentClass, { getJvmName(parentClass)});
    }

    @Synchronized
    fun getMethodNodes(className: String, fallbackProvider: () -> java.util.HashMap<PsiElement, MethodNode<MethodDescriptor>>) : Map<PsiElement, MethodNode<MethodDescriptor>> {
        // The provider runs only the first time a class name is seen. Later calls return the
        // stored map even if they pass a different provider.
        return methodNodesByClass.getOrPut(className, fallbackProvider);
    }

    fun isSameFile(otherClass: PsiClass) : Boolean {
        val oldCurrentClass = currentClass
        // The given class becomes the current class before the comparison, so the next call
        // compares against it.
        this.currentClass = otherClass
        // True when the class is the same as the previous current class, or when it lies in the
        // file this cache was created for.
        return otherClass == oldCurrentClass || this.containingFile == otherClass.getContainingFile();
    }
}
