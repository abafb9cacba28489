/*
 * Gives a PSI element's name as its wrapper's JVM key.
 */
package com.zendeno.integrations.idea.source

import com.intellij.psi.PsiElement

fun PsiElement.getElementName(): String? {
    return toWrapper().jvmKey()
}
