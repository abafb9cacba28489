/*
 * Resolves a NavigationTarget's method name, JVM signature and lambda numbering to a navigatable
 * PSI element inside a given class. findNavigableElement dispatches on the method name to a lookup
 * for a static initializer, a constructor, a numbered lambda or an ordinary method. Constructor
 * and method matches compare the JVM parameter signatures only. A cancelled progress indicator
 * ends the search with null.
 */
package com.zendeno.integrations.idea.source

import com.intellij.debugger.engine.JVMNameUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.zendeno.integrations.idea.support.findNonSerializableLambdas
import com.zendeno.integrations.idea.support.lambdaPrefix
import com.zendeno.integrations.idea.support.substringUpTo

/**
 * Walks the PSI tree from a root class to the first navigatable element that matches a given
 * [NavigationTarget].
 */
internal object PsiNavigationResolver : ElementFinder {
    override fun findNavigationElement(
        psiClass: PsiClass,
        navigationTarget: NavigationTarget,
        indicator: ProgressIndicator
    ): NavigatablePsiElement? = findNavigableElement(psiClass, navigationTarget, indicator)

    private fun findNavigableElement(
        pc: PsiClass?,
        navigationTarget: NavigationTarget,
        indicator: ProgressIndicator
    ): NavigatablePsiElement? {
        if (indicator.isCanceled) return null
        val methodName = navigationTarget.methodName
        val methodSignature = navigationTarget.methodSignature
        // Branch order matters, since <clinit> and <init> are tested before the lambda prefix.
        // methodSignature must be non-null for the constructor and ordinary-method branches, or
        // the !! throws.
        return when {
            pc == null -> null
            // Only the first static initializer block is returned, and instance initializers are
            // skipped.
            methodName == "<clinit>" -> findStaticInitializer(pc) as NavigatablePsiElement?
            methodName == "<init>" -> findConstructor(pc, methodSignature!!) as NavigatablePsiElement?
            methodName?.startsWith(lambdaPrefix) == true ->
                findNumberedElement(
                    pc,
                    methodName!!,
                    navigationTarget.lambdaStart,
                    navigationTarget.lambdaContiguous
                )
            // A null or empty name repeats the search on the superclass with the same target and
            // gives null once no superclass is left.
            methodName.isNullOrEmpty() -> pc.superClass?.let {
                findNavigableElement(it, navigationTarget, indicator)
            }
            else -> findMethod(pc, methodName, methodSignature!!) as NavigatablePsiElement?
        }
    }

    private fun findStaticInitializer(pc: PsiClass): PsiMember? =
        pc.initializers.firstOrNull { it.hasModifierProperty(PsiModifier.STATIC) }

    private fun findConstructor(pc: PsiClass, methodSignature: String): PsiMember? =
        pc.constructors.firstOrNull { matchesSignature(it, methodSignature) }

    private fun findNumberedElement(
        pc: PsiClass,
        methodName: String,
        lambdaStart: Int,
        lambdaContiguous: Boolean
    ): NavigatablePsiElement? =
        try {
            // Only names with exactly two '$' are accepted, and any other count gives null.
            if (methodName.count { it == '$' } != 2) {
                null
            } else {
                // The number after the last '$' is shifted by lambdaStart, with a negative start
                // taken as 0. A suffix of 3 with lambdaStart 1 gives index 2. An out-of-range or
                // negative index gives null through getOrNull, and a non-numeric suffix gives null
                // through the catch.
                val index = methodName.substringAfterLast("$").toInt() -
                        (if (lambdaStart >= 0) lambdaStart else 0)
                pc
                    .findNonSerializableLambdas(lambdaContiguous && lambdaStart <= 0)
                    .getOrNull(index) as NavigatablePsiElement?
            }
        } catch (e: NumberFormatException) {
            null
        }

    /**
     * Only methods declared in pc itself are searched, since checkBases is false. The first
     * non-constructor whose parameter signature matches wins.
     */
    private fun findMethod(pc: PsiClass, methodName: String, methodSignature: String): PsiMember? =
        pc.findMethodsByName(methodName, false)
            .firstOrNull { !it.isConstructor && matchesSignature(it, methodSignature) }

    /** Compares only the parts of the JVM signatures up to `)`, so return types are ignored. */
    private fun matchesSignature(method: PsiMethod, methodSignature: String): Boolean =
        methodSignature.substringUpTo(')') ==
                JVMNameUtil.getJVMSignature(method).toString().substringUpTo(')')
}
