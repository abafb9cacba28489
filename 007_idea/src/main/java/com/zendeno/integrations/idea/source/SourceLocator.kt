/*
 * Finds the source element for a target inside a class, or null, checking the indicator for
 * cancellation.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass

interface SourceLocator {
	fun locate(
		psiClass: PsiClass,
		navigationTarget: NavigationTarget,
		indicator: ProgressIndicator
	): NavigatablePsiElement?
}
