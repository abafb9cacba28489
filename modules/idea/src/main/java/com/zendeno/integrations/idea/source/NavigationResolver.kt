/*
 * Maps bytecode-level navigation targets to source. findEnclosingTarget reads a class file's
 * EnclosingMethod attribute and climbs outward, one enclosing class per step, to a target in the
 * outermost such class. findPsiClass turns a binary class name into a PSI class by splitting it on
 * '$' and resolving each part as a top-level, member, anonymous or local class. It backtracks when
 * a '$' belongs to a class's own name. Class files come from ClassFileLoader, and PSI lookups go
 * through JavaPsiFacade and each class's navigation element.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.zendeno.integrations.idea.support.ClassFileLoader
import com.zendeno.integrations.idea.support.findAnonymousClasses
import com.zendeno.integrations.idea.support.findLocalClasses
import org.gjt.jclasslib.structures.AccessFlag
import org.gjt.jclasslib.structures.ClassFile
import org.gjt.jclasslib.structures.MethodInfo
import org.gjt.jclasslib.structures.attributes.EnclosingMethodAttribute
import org.gjt.jclasslib.structures.constants.ConstantClassInfo
import org.gjt.jclasslib.structures.constants.ConstantNameAndTypeInfo

/**
 * Yields null when no class file is found or when that class has no EnclosingMethod attribute.
 */
fun findEnclosingTarget(navigationTarget: NavigationTarget, project: Project): NavigationTarget? {
    val classFile = ClassFileLoader.findClassFile(navigationTarget.className, project)
    if (classFile != null)
        return buildEnclosingTarget(classFile, navigationTarget, project)

    return null
}

private fun buildEnclosingTarget(classFile: ClassFile,
                                 navigationTarget: NavigationTarget,
                                 project: Project): NavigationTarget? {
    // The JVM sets this attribute on local and anonymous classes, and a class without it ends the
    // climb.
    val enclosingMethodAttribute = classFile.findAttribute(EnclosingMethodAttribute::class.java)
    if (enclosingMethodAttribute != null) {
        // The new target has lambdaStart -1 and lambdaContiguous true. It carries the line number
        // forward, or derives one from the method in this class file.
        val enclosingMethodTarget = NavigationTarget(
            enclosingClassName(classFile, enclosingMethodAttribute, navigationTarget),
            -1, true,
            enclosingMethod(classFile, enclosingMethodAttribute, navigationTarget),
            enclosingLineNumber(classFile, navigationTarget)
        )
        // Each recursion goes out one class. When the next class has no attribute or no class
        // file, this level's target is the outermost one and is returned.
        val enclosingTarget = findEnclosingTarget(enclosingMethodTarget, project)
        return enclosingTarget ?: enclosingMethodTarget
    }
    return null
}

/**
 * A classInfoIndex of zero keeps the target's own class name. Otherwise the constant-pool name is
 * in internal form, so 'com/a/Outer' becomes 'com.a.Outer'.
 */
private fun enclosingClassName(classFile: ClassFile,
                               enclosingMethodAttribute: EnclosingMethodAttribute,
                               navigationTarget: NavigationTarget) = if (enclosingMethodAttribute.classInfoIndex > 0)
    classFile.getConstantPoolEntry(
        enclosingMethodAttribute.classInfoIndex,
        ConstantClassInfo::class.java
    ).name.replace('/', '.')
else
    navigationTarget.className

/**
 * A methodInfoIndex of 0 means the class is not enclosed by a method, and the target's own method
 * is kept. Otherwise the name and descriptor come from the NameAndType constant.
 */
private fun enclosingMethod(classFile: ClassFile,
                            enclosingMethodAttribute: EnclosingMethodAttribute,
                            navigationTarget: NavigationTarget) = if (enclosingMethodAttribute.methodInfoIndex != 0) {
    val nameAndType =
        classFile.getConstantPoolEntry(
            enclosingMethodAttribute.methodInfoIndex,
            ConstantNameAndTypeInfo::class.java
        )
    MethodNameAndSignature(nameAndType.name, nameAndType.descriptor)
} else
    navigationTarget.methodNameAndSignature

/**
 * An existing line number wins. Otherwise the target's method is looked up in this class file and
 * ClassFileLoader gives its lowest line. A target with no method yields null.
 */
private fun enclosingLineNumber(classFile: ClassFile, navigationTarget: NavigationTarget): Int? {
    val lineNumber = navigationTarget.lineNumber
    if (lineNumber != null)
        return lineNumber

    return navigationTarget.methodNameAndSignature
        ?.let { ClassFileLoader.getMinLineNumber(findMethodInfo(classFile, it)) }
}

/**
 * Descriptors match by prefix, so a signature '(I)' matches a method '(I)V'.
 */
private fun findMethodInfo(classFile: ClassFile, methodNameAndSignature: MethodNameAndSignature): MethodInfo? {
    val methodName = methodNameAndSignature.name
    val methodSignature = methodNameAndSignature.signature

    // The first pass skips every method flagged synthetic.
    var method = classFile.methods.firstOrNull {
        !AccessFlag.SYNTHETIC.isSet(it.accessFlags) && (it.name == methodName && it.descriptor.startsWith(methodSignature))
    }
    if (method == null) {
        // only a bridge method matches the signature, so take the non-bridge method with the same name
        val bridge = classFile.methods.any {
            AccessFlag.BRIDGE.isSet(it.accessFlags) && (it.name == methodName && it.descriptor.startsWith(methodSignature))
        }
        if (bridge) {
            // This fallback ignores the descriptor and takes the first non-bridge method of that
            // name, in class-file order.
            method = classFile.methods.firstOrNull {
                !AccessFlag.BRIDGE.isSet(it.accessFlags) && it.name == methodName
            }
        }
    }

    return method
}

/**
 * Everything from the first '$$' is dropped and the lookup is retried, so 'a.B$$X' resolves as
 * 'a.B'. The copy keeps the target's other fields.
 */
fun findPsiClass(navigationTarget: NavigationTarget, project: Project): PsiClass? {
    val className = navigationTarget.className
    if (className.contains("$\$")) {
        val mappedClassName = className.substringBefore("$\$")
        return findPsiClass(navigationTarget.copy(className = mappedClassName), project)
    }

    return if (className.contains('$')) {
        // inner class
        val parts = className.split("(?<!\\$)\\$(?!\\$)".toRegex()).filter { it.isNotEmpty() }.toTypedArray()
        findNestedClass(null, parts, 0, project)
    } else {
        findClassByName(null, className, project)
    }
}

/**
 * Tries ever longer runs of parts from i, joined back with '$', since a '$' may belong to a class
 * name. For ['a.Outer', 'Inner', '1'] it tries 'a.Outer' first, then 'a.Outer$Inner' if that
 * fails. Returns null when no split resolves every part.
 */
private fun findNestedClass(parentPsiClass: PsiClass?, nameParts: Array<String>, i: Int, project: Project): PsiClass? {
    for (j in i..nameParts.size - 1) {
        var className = nameParts.slice(i..j).joinToString("$")

        val innerClass = findClassByName(parentPsiClass, className, project)
        if (innerClass != null) {
            // Parts remain, so the search goes inside this class. On failure the loop tries a
            // longer name at this level.
            if (j < nameParts.size - 1) {
                val nestedClass = findNestedClass(innerClass, nameParts, j + 1, project)
                if (nestedClass != null) {
                    return nestedClass
                }
            } else {
                return innerClass
            }
        }
    }
    return null
}

private fun findClassByName(parentPsiClass: PsiClass?, className: String, project: Project): PsiClass? {
    // Without a parent, the name is a fully qualified class looked up across the project and its
    // libraries.
    if (parentPsiClass == null) {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        return javaPsiFacade.findClass(className, GlobalSearchScope.allScope(project))
    } else if (className.isNotEmpty() && Character.isJavaIdentifierStart(className[0])) {
        return parentPsiClass.findInnerClassByName(className, false)
    } else if (Regex("\\d+").matches(className)) {
        val navigationElement = parentPsiClass.navigationElement
        if (navigationElement is PsiClass) {
            val anonymousIndex = className.toInt() - 1 // anonymous classes are counting from 1
            return findInnerClassAt(navigationElement, anonymousIndex)
        }
    } else if (Regex("\\d+.*").matches(className)) {
        val groupValues = Regex("(\\d+)(.*)").matchEntire(className)?.groupValues
        val navigationElement = parentPsiClass.navigationElement
        if (groupValues != null && navigationElement is PsiClass)
            return findNamedInnerClassAt(navigationElement, groupValues[2], groupValues[1].toInt() - 1)
    }

    return null
}

/**
 * An index outside the list, including -1 from a part of '0', gives null.
 */
private fun findInnerClassAt(psiClass: PsiClass, index: Int): PsiClass? {
    val anonymousClasses = psiClass.findAnonymousClasses()
    if (index >= 0 && index < anonymousClasses.size)
        return anonymousClasses[index] as PsiClass

    return null
}

/**
 * Uses the same bounds rule as findInnerClassAt, over the local classes named innerClassName.
 */
private fun findNamedInnerClassAt(psiClass: PsiClass, innerClassName: String, i: Int): PsiClass? {
    val localClasses = psiClass.findLocalClasses(innerClassName)
    if (i >= 0 && i < localClasses.size) {
        return localClasses[i] as PsiClass
    }

    return null
}
