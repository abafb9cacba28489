package com.zendeno.integrations.idea.support

import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.util.PsiTreeUtil
import java.util.Comparator

/**
 * Sorts lambda expressions so that nested lambdas come before the lambdas containing them,
 * and otherwise by offset in their files.
 */
object LambdaOffsetComparator : Comparator<PsiLambdaExpression> {
    override fun compare(o1: PsiLambdaExpression, o2: PsiLambdaExpression): Int {
        // An enclosing lambda sorts after the lambdas nested in it.
        return if (PsiTreeUtil.isAncestor(o1, o2, true)) {
            1
        } else if (PsiTreeUtil.isAncestor(o2, o1, true)) {
            -1
        } else {
            // Unrelated lambdas, including ones from different files, are ordered by offset alone.
            o1.textOffset - o2.textOffset
        }
    }
}
