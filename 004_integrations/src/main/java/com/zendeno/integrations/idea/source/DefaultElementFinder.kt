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
        if (navigationTarget.getMethodName() == "<clinit>") {
            // Only a Kotlin class yields a target here, its first companion object. Java classes
            // return null.
            val companionClass = (psiClass.navigationElement as? KtClass)?.companionObjects?.firstOrNull()
            return companionClass
        }

        // regular methods
        val elementSearchProcessor = ElementSearchProcessor(progressIndicator,
                navigationTarget.getMethodLabel(), navigationTarget.getFullName())
        // Walks the whole tree. The processor stops at the first match or on cancellation.
        PsiTreeUtil.processElements(psiClass.navigationElement, elementSearchProcessor)

        return elementSearchProcessor.foundElement as? NavigatablePsiElement
    }

}
