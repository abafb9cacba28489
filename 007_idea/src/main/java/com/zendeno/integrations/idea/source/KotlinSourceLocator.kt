/*
 * Finds the source element in a Kotlin class that matches a bytecode method target. The static
 * initializer maps to the class's first companion object. For any other method, the class's
 * navigation element is walked with a finder that stops at the first element whose key calculator
 * accepts the method description and whose JVM key is a prefix of the qualified name. Both strings
 * first lose the suspend Continuation parameter so they line up with source signatures.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiElementProcessor
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtClass

object KotlinSourceLocator : SourceLocator {
	override fun locate(
		psiClass: PsiClass,
		navigationTarget: NavigationTarget,
		indicator: ProgressIndicator
	): NavigatablePsiElement? {
		// The result is null when the navigation element is not a KtClass or the class has no
		// companion object.
		if (navigationTarget.methodName == "<clinit>") {
			return (psiClass.navigationElement as? KtClass)?.companionObjects?.firstOrNull()
		}

		val methodKey = stripContinuationParam(navigationTarget.methodDescription)
		val qualifiedName = stripContinuationParam(navigationTarget.qualifiedName)
		val visitor = MethodElementFinder(indicator, methodKey, qualifiedName)
		PsiTreeUtil.processElements(psiClass.navigationElement, visitor)
		return visitor.foundElement as? NavigatablePsiElement
	}

	/**
	 * Kotlin methods with a "suspend" modifier have a kotlin.coroutines.Continuation parameter
	 * that doesn't appear in the source, and hence should be ignored for method signature
	 * comparison.
	 */
	private fun stripContinuationParam(s: String): String {
		// For example, "(ILkotlin/coroutines/Continuation;)" becomes "(I)". This only changes a
		// Continuation that is the last parameter.
		return s.replace("Lkotlin/coroutines/Continuation;)", ")")
	}

	private class MethodElementFinder(
		private val indicator: ProgressIndicator,
		private val methodDescription: String,
		private val qualifiedName: String
	) : PsiElementProcessor.FindElement<PsiElement>() {
		override fun execute(element: PsiElement): Boolean {
			// Returning false stops the tree walk, so foundElement stays null after cancellation.
			if (indicator.isCanceled) {
				return false
			}
			if (element.getKeyCalculator().keyMatches(methodDescription)) {
				val methodKey = element.getMethodKey()
				if (methodKey != null && qualifiedName.startsWith(methodKey)) {
					return setFound(element)
				}
			}
			return true
		}
	}
}
