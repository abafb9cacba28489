/*
 * Finds the anonymous classes, local classes and non-serializable lambdas that belong directly to
 * a PSI class, and derives JVM binary names for classes. A class uses the debugger's VM name when
 * there is one. Otherwise buildBinaryName walks outward through the enclosing classes, inserting
 * each local class's index and rebasing the name onto its enclosing class. The local-class index
 * is the class's position in the result of findLocalClasses.
 */
package com.zendeno.integrations.idea.support

import com.intellij.debugger.engine.JVMNameUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnonymousClass
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiDeclarationStatement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiType
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiElementFilter
import com.intellij.psi.util.PsiTreeUtil
import java.io.Serializable

internal const val lambdaPrefix = "lambda$"

/**
 * Only anonymous classes whose nearest enclosing class is this one are kept; those inside nested
 * classes are left out.
 */
internal fun PsiClass.findAnonymousClasses(): Array<PsiElement> {
    return PsiTreeUtil.collectElements(
        this,
        PsiElementFilter {
            (it is PsiAnonymousClass) &&
                PsiTreeUtil.getParentOfType(it, PsiClass::class.java) == this
        }
    )
}

internal fun PsiClass.findLocalClasses(localClassName: String): Array<PsiElement> {
    return PsiTreeUtil.collectElements(
        this,
        PsiElementFilter {
            // Uses the same ownership rule as for anonymous classes; a class's position in this
            // array becomes its local index.
            it is PsiClass && isLocalClassDeclaration(it) && it.name == localClassName &&
                PsiTreeUtil.getParentOfType(it, PsiClass::class.java) == this
        }
    )
}

private fun isLocalClassDeclaration(pc: PsiClass): Boolean {
    val parent = pc.parent
    // A local class sits in a declaration statement inside a code block; member and top-level
    // classes do not.
    return parent is PsiDeclarationStatement && parent.parent is PsiCodeBlock
}

internal fun getLambdaPrefix(): String = lambdaPrefix

internal val PsiLambdaExpression.parameterTypes: List<PsiType?>
    get() = parameterList.parameters.map { it.type }

internal fun PsiElement.skipWhitespaceForward(): PsiElement? {
    return PsiTreeUtil.skipSiblingsForward(this, PsiWhiteSpace::class.java)
}

internal val PsiClass.jvmName: String
    get() = JVMNameUtil.getClassVMName(this) ?: buildBinaryName(jvmQualifiedName, this)

private val PsiClass.jvmQualifiedName: String
    get() = JVMNameUtil.getJVMQualifiedName(this).getDisplayName(null) ?: "<unresolved>"

private fun buildBinaryName(jvmName: String, pc: PsiClass): String {
    val parent = PsiTreeUtil.getParentOfType(pc, PsiClass::class.java)
    val binaryName = rebaseJvmName(addLocalClassIndex(jvmName, pc, parent), parent)
    // Recurses one enclosing class per call, adding that level's local index and rebasing onto
    // that class; it stops at a top-level class.
    return parent?.let { buildBinaryName(binaryName, it) } ?: binaryName
}

// Local classes carry a one-based index before their simple name in the binary name, e.g. Outer$1Local
internal fun addLocalClassIndex(jvmName: String, psiClass: PsiClass, parentClass: PsiClass?): String {
    val name = psiClass.name ?: return jvmName
    val localPsiClass = parentClass ?: return jvmName
    if (!isLocalClassDeclaration(psiClass)) return jvmName
    val index = localPsiClass.findLocalClasses(name).indexOf(psiClass)
    // Every "$Name" is replaced: for the second local class Local in Outer, Outer$Local becomes
    // Outer$2Local.
    return jvmName.replace("$$name", "$${index + 1}$name")
}

// Replaces the leading part of the name with the VM name of the enclosing class
internal fun rebaseJvmName(jvmName: String, pc: PsiClass?): String {
    return pc?.let {
        // The first base.length characters of jvmName are swapped for the enclosing class's VM
        // name, or its qualified name.
        val base = JVMNameUtil.getClassVMName(it) ?: it.jvmQualifiedName
        "$base${jvmName.substring(base.length)}"
    } ?: jvmName
}

/**
 * With includeNested true, only lambdas whose nearest enclosing class is this one are kept; with
 * false, lambdas in nested classes stay too.
 */
internal fun PsiClass.findNonSerializableLambdas(includeNested: Boolean): List<PsiLambdaExpression> {
    val serializableType = JavaPsiFacade.getInstance(project).elementFactory
        .createTypeByFQClassName(Serializable::class.java.name)

    val lambdas = PsiTreeUtil.collectElementsOfType(this, PsiLambdaExpression::class.java)
    return lambdas
        .filter {
            val type = it.functionalInterfaceType
            // Lambdas with no resolvable functional interface type are dropped, along with
            // serializable ones.
            type != null && !serializableType.isAssignableFrom(type) &&
                (!includeNested || PsiTreeUtil.getParentOfType(it, PsiClass::class.java) == this)
        }
        .sortedWith(LambdaOffsetComparator)
}
