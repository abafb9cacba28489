package com.zendeno.integrations.idea.graph

import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass

/**
 * The key of the default constructor of a class without explicit constructors.
 */
class ClassKeyComputable(private val psiClass: PsiClass, private val graph: GraphPsiMapper) : Computable<String?> {
    override fun compute(): String = StringBuilder().apply {
        append(graph.getPsiIndex(psiClass).getClassKey(psiClass))
        // The class name may be empty; the dot is then skipped, giving just "<init>()".
        if (isNotEmpty()) append('.')
        append("<init>()")
    }.toString()
}
