/*
 * Resolves a navigation target's JVM method name and descriptor to a navigable PSI element inside
 * a given class. The locate method hands off to findElement. That method stops if the progress
 * indicator is cancelled, then picks a search by name: the static initializer for <clinit>, a
 * signature-matched constructor for <init>, an indexed lambda element for lambda$ names, or a
 * named method. A null or empty name repeats the search in the superclass.
 */
package com.zendeno.integrations.idea.source

import com.intellij.debugger.engine.JVMNameUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.zendeno.integrations.idea.actions.PluginUtil
import com.zendeno.integrations.idea.actions.PsiClassMembers

object NavigatableElementFinder: SourceLocator {

    override fun locate(psiClass: PsiClass, navigationTarget: NavigationTarget, indicator: ProgressIndicator): NavigatablePsiElement? {
        return findElement(psiClass, navigationTarget, indicator)
    }

    private fun findElement(parent: PsiClass?, navigationTarget: NavigationTarget, indicator: ProgressIndicator): NavigatablePsiElement? {
        // The check runs again on each superclass step, so a cancelled search stops at the next
        // level.
        if (indicator.isCanceled) {
            return null
        }

        val methodName = navigationTarget.methodName
        val methodSignature = navigationTarget.methodSignature

        return when {
            parent == null -> null
            methodName == "<clinit>" -> findStaticInitializer(parent)
            methodName == "<init>" -> findConstructor(parent, methodSignature!!)
            methodName?.startsWith("lambda\$") == true -> findLambdaElement(parent, methodName, navigationTarget.lambdaStart, navigationTarget.lambdaContiguous)
            // The recursion climbs until superClass is null, where let yields null and the search
            // ends.
            methodName.isNullOrEmpty() -> parent.superClass?.let { findElement(it, navigationTarget, indicator) }
            else -> findMethod(parent, methodName, methodSignature!!)
        }
    }

    private fun findStaticInitializer(parent: PsiClass): PsiMember? {
        // Instance initializers are skipped, and a class with no static block yields null.
        return parent.initializers.find { it.hasModifierProperty(PsiModifier.STATIC) }
    }

    private fun findConstructor(parent: PsiClass, methodSignature: String): PsiMember? {
        return parent.constructors.find { matchesSignature(it, methodSignature) }
    }

    private fun findLambdaElement(parent: PsiClass, methodName: String, lambdaStart: Int, lambdaContiguous: Boolean): NavigatablePsiElement? {
        try {
            // Names with any other number of '$' signs, such as "lambda$3", fall through to null.
            val numberOfDollarSigns = methodName.count { it == '$' }

            if (numberOfDollarSigns == 2) {
                val lambdaNumber = methodName.substringAfterLast('$').toInt()
                val classMemberList = PsiClassMembers.getLambdaElements(parent, lambdaContiguous && lambdaStart <= 0)
                // For "lambda$main$3" with lambdaStart 1 the index is 3 - 1 = 2; a negative
                // lambdaStart means no offset, so the index stays 3.
                val lambdaIndex = lambdaNumber - (if (lambdaStart >= 0) lambdaStart else 0)

                // A number outside the list gives null instead of throwing, as does a non-numeric
                // suffix through the catch below.
                return classMemberList.getOrNull(lambdaIndex)
            }
        } catch (e: NumberFormatException) {
            // ignore
        }

        return null
    }

    private fun findMethod(parent: PsiClass, methodName: String, methodSignature: String): PsiMember? {
        // Passing false limits the lookup to methods declared in this class, and constructors are
        // excluded here because <init> is handled separately.
        return parent.findMethodsByName(methodName, false).find { !it.isConstructor && matchesSignature(it, methodSignature) }
    }

    /**
     * Both the target descriptor and the one computed from the PSI method go through the same cut
     * at ')', so only the kept prefixes are compared.
     */
    private fun matchesSignature(method: PsiMethod, methodSignature: String): Boolean =
            PluginUtil.substringUpToChar(methodSignature, ')') == PluginUtil.substringUpToChar(JVMNameUtil.getJVMSignature(method).toString(), ')')

}
