package com.zendeno.integrations.idea.source

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.zendeno.integrations.idea.actions.ClassFileLoader
import com.zendeno.integrations.idea.actions.PsiClassMembers
import org.gjt.jclasslib.structures.AccessFlag
import org.gjt.jclasslib.structures.ClassFile
import org.gjt.jclasslib.structures.MethodInfo
import org.gjt.jclasslib.structures.attributes.EnclosingMethodAttribute
import org.gjt.jclasslib.structures.constants.ConstantClassInfo
import org.gjt.jclasslib.structures.constants.ConstantNameAndTypeInfo

fun resolveEnclosingTarget(navigationTarget: NavigationTarget, project: Project): NavigationTarget? {
    return ClassFileLoader.loadClassFile(navigationTarget.className, project)?.let { classFile ->
        findEnclosingTarget(classFile, navigationTarget, project)
    }
}

private fun findEnclosingTarget(
        classFile: ClassFile,
        navigationTarget: NavigationTarget,
        project: Project
): NavigationTarget? {
    val enclosingMethodAttribute = classFile.findAttribute(EnclosingMethodAttribute::class.java) ?: return null
    val enclosingClassName = enclosingClassName(classFile, enclosingMethodAttribute, navigationTarget)
    val enclosingMethodNameAndSignature = enclosingMethodKey(classFile, enclosingMethodAttribute,
            navigationTarget)
    val lineNumber = lineNumberOf(classFile, navigationTarget)
    val enclosingNavigationTarget = NavigationTarget(enclosingClassName, -1, true,
            enclosingMethodNameAndSignature, lineNumber)
    return resolveEnclosingTarget(enclosingNavigationTarget, project) ?: enclosingNavigationTarget
}

private fun enclosingClassName(
        classFile: ClassFile,
        enclosingMethodAttribute: EnclosingMethodAttribute,
        navigationTarget: NavigationTarget
): String {
    val containingClassIndex = enclosingMethodAttribute.classInfoIndex

    return if (containingClassIndex > 0) {
        val enclosingClassInfo =
                classFile.getConstantPoolEntry(containingClassIndex, ConstantClassInfo::class.java)
        enclosingClassInfo.name.replace('/', '.')
    } else {
        navigationTarget.className
    }
}

private fun enclosingMethodKey(
        classFile: ClassFile,
        enclosingMethodAttribute: EnclosingMethodAttribute,
        navigationTarget: NavigationTarget
): MethodNameAndSignature? {
    val methodIndex = enclosingMethodAttribute.methodInfoIndex

    return if (methodIndex != 0) {
        val nameAndTypeInfo = classFile.getConstantPoolEntry(methodIndex, ConstantNameAndTypeInfo::class.java)
        MethodNameAndSignature(nameAndTypeInfo.name, nameAndTypeInfo.descriptor)
    } else {
        navigationTarget.methodNameAndSignature
    }
}

private fun lineNumberOf(classFile: ClassFile, navigationTarget: NavigationTarget): Int? {
    return navigationTarget.lineNumber ?: navigationTarget.methodNameAndSignature?.let { methodId ->
        ClassFileLoader.getLineNumber(findMethodInfo(classFile, methodId))
    }
}

private fun findMethodInfo(classFile: ClassFile, methodId: MethodNameAndSignature): MethodInfo? {
    val methodName = methodId.methodName
    val methodSignature = methodId.methodSignature
    val methodInfo = classFile.methods.find { !AccessFlag.SYNTHETIC.isSet(it.accessFlags) && it.name == methodName && it.descriptor.startsWith(methodSignature) }

    return if (methodInfo == null) {
        // fallback: if only a bridge method has the signature, use the non-bridge method of the same name
        val bridgeMethodInfo = classFile.methods.find { AccessFlag.BRIDGE.isSet(it.accessFlags) && it.name == methodName && it.descriptor.startsWith(methodSignature) }

        if (bridgeMethodInfo != null) {
            classFile.methods.find { !AccessFlag.BRIDGE.isSet(it.accessFlags) && it.name == methodName }
        } else {
            methodInfo
        }
    } else {
        methodInfo
    }
}

fun findClassForTarget(navigationTarget: NavigationTarget, project: Project): PsiClass? {
    val className = navigationTarget.className
    when {
        className.contains("\$\$") -> {
            // only the class before the first "$$" is looked up; the rest is a generated suffix
            return findClassForTarget(navigationTarget.copy(className = className.substringBefore("\$\$")), project)
        }
        className.contains('$') -> {
            val classNameParts = className.split(Regex("(?<!\\$)\\$(?!\\$)")).filter { it.isNotEmpty() }
            return findNestedClass(null, classNameParts.toTypedArray(), 0, project)
        }
        else -> return findClassByName(null, className, project)
    }
}

private fun findNestedClass(parent: PsiClass?, classNameParts: Array<String>, startIndex: Int, project: Project): PsiClass? {
    for (endIndex in startIndex..classNameParts.lastIndex) {
        val className = classNameParts.slice(startIndex..endIndex).joinToString(separator = "$")

        val psiClass = findClassByName(parent, className, project)
        if (psiClass != null) {
            if (endIndex >= classNameParts.size - 1) {
                return psiClass
            }

            val nestedPsiClass = findNestedClass(psiClass, classNameParts, endIndex + 1, project)
            if (nestedPsiClass != null) {
                return nestedPsiClass
            }
        }
    }

    return null
}

private fun findClassByName(parent: PsiClass?, className: String, project: Project): PsiClass? {
    return if (parent == null) {
        val javaPsiFacade: JavaPsiFacade = JavaPsiFacade.getInstance(project)
        return javaPsiFacade.findClass(className, GlobalSearchScope.allScope(project))
    } else if (className.isNotEmpty() && Character.isJavaIdentifierStart(className[0])) {
        parent.findInnerClassByName(className, false)
    } else if (Regex("\\d+").matches(className)) {
        val parentClass = parent.navigationElement as? PsiClass
        parentClass?.let { findClassByIndex(it, className.toInt() - 1) } // className is a number
    } else if (Regex("\\d+.*").matches(className)) {
        val classNameParts = Regex("(\\d+)(.*)").matchEntire(className)?.groupValues
        val parentClass = parent.navigationElement as? PsiClass
        if (classNameParts != null && parentClass != null) {
            findClassByNameAndIndex(parentClass, classNameParts[2], classNameParts[1].toInt() - 1)
        } else {
            null
        }
    } else {
        null
    }
}

private fun findClassByIndex(parent: PsiClass, index: Int): PsiClass? {
    val classMemberList = PsiClassMembers.getClassElements(parent)
    return if (index >= 0 && index < classMemberList.size) classMemberList[index] as PsiClass else null
}

private fun findClassByNameAndIndex(parent: PsiClass, className: String, index: Int): PsiClass? {
    val classMemberList = PsiClassMembers.getNamedClassElements(parent, className)
    return if (index >= 0 && index < classMemberList.size) classMemberList[index] as PsiClass else null
}
