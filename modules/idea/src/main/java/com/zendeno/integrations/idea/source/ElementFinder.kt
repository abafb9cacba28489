/*
 * Contract for finding the navigable element inside a PSI class that matches a navigation target,
 * using the given progress indicator.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass

interface ElementFinder {

    fun findNavigationElement(psiClass: PsiClass, navigationTarget: NavigationTarget,
                              progressIndicator: ProgressIndicator): NavigatablePsiElement?

}
