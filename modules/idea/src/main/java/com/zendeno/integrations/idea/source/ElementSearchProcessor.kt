/*
 * Tree-walk callback that stops at the first PSI element whose wrapper key matches the method
 * label and whose element name is a prefix of the full name.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiElementProcessor

class ElementSearchProcessor(private val indicator: ProgressIndicator, private val methodLabel: String, private val fullName: String) :
        PsiElementProcessor.FindElement<PsiElement>() {

    override fun execute(element: PsiElement): Boolean {
        // Returning false ends the walk with nothing found, so cancellation leaves the result
        // null.
        if (indicator.isCanceled) {
            return false
        }

        if (element.toWrapper().keyMatches(this.methodLabel)) {
            val elementName = element.getElementName()
            if (elementName != null && this.fullName.startsWith(elementName)) {
                return setFound(element)
            }
        }
        return true
    }

}
