/*
 * Computes JVM class names for PSI classes, including numbered local classes, and collects the
 * lambdas, anonymous classes and local classes that belong directly to one class. Directly means
 * the element's nearest enclosing class is the given one, so elements inside nested classes are
 * excluded. getJvmName uses the debugger's name when it has one; otherwise it rebuilds the name
 * outward through the enclosing classes.
 */
package com.zendeno.integrations.idea.util

import com.intellij.debugger.engine.JVMNameUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnonymousClass
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiDeclarationStatement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import java.io.Serializable

const val LAMBDA_PREFIX = "lambda$"

fun isLocal(pc: PsiClass) = pc.isLocalClassDeclaration()

private fun PsiClass.isLocalClassDeclaration(): Boolean {
    // A class counts as local when it is declared as a statement inside a code block, such as a
    // method body.
    return parent is PsiDeclarationStatement &&
            parent.parent is PsiCodeBlock
}

/**
 * Returns the first following sibling that is not whitespace, or null if there is none.
 */
fun PsiElement.skipWhitespace() =
    PsiTreeUtil.skipSiblingsForward(this, PsiWhiteSpace::class.java)

fun PsiClass.getJvmName(): String {
    var jvmName = JVMNameUtil.getClassVMName(this)
    return if (jvmName == null) {
        jvmName = getQualifiedJvmName()
        jvmName.resolveNestedJvmName(this)
    } else jvmName
}

private fun PsiClass.getQualifiedJvmName() =
    JVMNameUtil.getJVMQualifiedName(this).getDisplayName(null) ?: "<unresolved>"

// Walks up the enclosing classes and corrects the name for local classes and class prefixes
private fun String.resolveNestedJvmName(psiClass: PsiClass): String {
    val parentPsiClass = PsiTreeUtil.getParentOfType(psiClass, PsiClass::class.java)
    val newJvmName =
        replaceClassPrefix(
            numberLocalClassName(this, psiClass, parentPsiClass),
            parentPsiClass
        )

    // Recurses with the enclosing class as the new subject, fixing one nesting level per call
    // until no enclosing class remains.
    return parentPsiClass?.run { newJvmName.resolveNestedJvmName(this) } ?: newJvmName
}

fun numberLocalClassName(jvmName: String, psiClass: PsiClass, parent: PsiClass?): String {
    val clName = psiClass.name

    if (clName == null || parent == null) {
        return jvmName
    }

    if (!psiClass.isLocalClassDeclaration()) {
        return jvmName
    }

    val sameNamedLocalClasses = parent.getLocalClasses(clName)
    val classIndex = sameNamedLocalClasses.indexOf(psiClass)
    // Numbers the class by its position among same-named local classes of the parent. For example,
    // the second local Helper turns "$Helper" into "$2Helper". Every occurrence of "$Helper" in
    // the name is replaced.
    return jvmName.replace("$${clName}", "$${classIndex + 1}${clName}")
}

fun replaceClassPrefix(jvmName: String, parent: PsiClass?): String {
    parent ?: return jvmName

    val classVmName = JVMNameUtil.getClassVMName(parent) ?: parent.getQualifiedJvmName()
    // Keeps the part of jvmName past the parent name's length and puts the parent's own name in
    // front. jvmName must be at least that long, or substring throws.
    val suffix = jvmName.substring(classVmName.length)
    return "$classVmName$suffix"
}

fun getNonSerializableLambdas(psiClass: PsiClass, directOnly: Boolean): List<PsiLambdaExpression> {
    val project = psiClass.project
    val psiFacade = JavaPsiFacade.getInstance(project)
    val factory = psiFacade.elementFactory
    val serializableClass = factory.createTypeByFQClassName(Serializable::class.java.name)
    return PsiTreeUtil.collectElementsOfType(psiClass, PsiLambdaExpression::class.java)
        .filter {
            val type = it.functionalInterfaceType
            // Lambdas whose functional interface type is unknown are left out. With directOnly,
            // lambdas inside nested, local or anonymous classes are left out as well.
            type != null && !serializableClass.isAssignableFrom(type)
                    && (!directOnly || PsiTreeUtil.getParentOfType(it, PsiClass::class.java) == psiClass)
        }
        .sortedWith(LambdaExpressionComparator)
}

fun PsiClass.getAnonymousClasses(): Array<PsiElement> {
    val self = this@getAnonymousClasses
    return PsiTreeUtil.collectElements(self) {
        it is PsiAnonymousClass && PsiTreeUtil.getParentOfType(it, PsiClass::class.java) == self
    }
}

fun PsiClass.getLocalClasses(localClassName: String): Array<PsiElement> {
    val self = this@getLocalClasses
    return PsiTreeUtil.collectElements(self) {
        it is PsiClass && isLocal(it) && it.name == localClassName && PsiTreeUtil.getParentOfType(
            it,
            PsiClass::class.java
        ) == self
    }
}
