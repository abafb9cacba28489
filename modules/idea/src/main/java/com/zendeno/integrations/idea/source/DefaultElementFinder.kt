package com.zendeno.integrations.idea.source

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtClass

object DefaultElementFinder: ElementFinder {

    override fun findNavigationElement(psiClass: PsiClass,
                                       navigationTarget: NavigationTarget,
                                       progressIndicator: ProgressIndicator): NavigatablePsiElement? {
        // static initializer
        if (navigationTarget.methodName == "<clinit>") {
            // Only a Kotlin class yields a target here, its first companion object. Java classes
            // return null.
            return (psiClass.navigationElement as? KtClass)?.companionObjects?.firstOrNull()
        }

        // regular methods
        // Suspend functions carry a trailing Continuation parameter in bytecode but not in source,
        // so it is dropped before matching.
        val elementSearchProcessor = ElementSearchProcessor(progressIndicator,
                stripContinuationParam(navigationTarget.getMethodLabel()), stripContinuationParam(navigationTarget.getFullName()))
        // Walks the whole tree. The processor stops at the first match or on cancellation.
        PsiTreeUtil.processElements(psiClass.navigationElement, elementSearchProcessor)

        return elementSearchProcessor.foundElement as? NavigatablePsiElement
    }

    /**
     * Kotlin methods with a "suspend" modifier have a kotlin.coroutines.Continuation parameter
     * that doesn't appear in the source, and hence should be ignored for method signature
     * comparison.
     */
    private fun stripContinuationParam(s: String): String {
        // Only a Continuation in last position is removed, e.g.
        // "foo(ILkotlin/coroutines/Continuation;)" becomes "foo(I)".
        return s.replace("Lkotlin/coroutines/Continuation;)", ")")
    }

}
