package com.zendeno.integrations.idea.source

import com.intellij.psi.PsiElement

/**
 * Null when the calculator has no key; the finder treats null as no match.
 */
internal fun PsiElement.getMethodKey(): String? {
	return getKeyCalculator().jvmKey()
}
