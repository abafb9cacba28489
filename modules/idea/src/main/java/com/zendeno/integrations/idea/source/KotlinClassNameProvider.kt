/*
 * Finds the dotted JVM class name that the Kotlin code at a PSI element compiles into.
 * getClassName first moves to the element itself or its nearest ancestor of a supported kind, then
 * caches computeClassName's result for it. computeClassName walks up the parents: files map to
 * their file class, classes and objects go through the type mapper, local functions and lambdas
 * map to their anonymous class from the binding context, and other elements defer to an ancestor.
 * getInstance returns the per-project service instance.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.zendeno.annotations.ZendeNoInternal
import org.jetbrains.kotlin.codegen.binding.CodegenBinding
import org.jetbrains.kotlin.fileClasses.JvmFileClassUtil
import org.jetbrains.kotlin.idea.debugger.evaluate.KotlinDebuggerCaches
import org.jetbrains.kotlin.psi.KtAnonymousInitializer
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunctionLiteral
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.resolve.BindingContext
import org.jetbrains.org.objectweb.asm.Type
import java.util.WeakHashMap

@ZendeNoInternal
class KotlinClassNameProvider {
    /**
     * Weak keys let entries go once an element is no longer referenced elsewhere; getOrPut treats
     * a stored null as absent, so elements with no class name are recomputed on each call.
     */
    private val classNameCache = WeakHashMap<PsiElement, String?>()

    /**
     * Any failure is printed and then rethrown unchanged to the caller.
     */
    fun getClassName(element: PsiElement): String? {
        try {
            return runInReadAction { findSupportedElement(element) }
                    ?.let { classNameCache.getOrPut(it) { computeClassName(it)?.replace('/', '.') } }
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Only calls in tail position are turned into a loop; the parent lookup in the named-function
     * branch stays an ordinary recursive call.
     */
    tailrec fun computeClassName(element: PsiElement?): String? {
        when (element) {
            null -> return null
            is KtFile -> {
                // A file in package a.b maps to its file class, e.g. internal name "a/b/FooKt"
                // becomes "a.b.FooKt"; any exception gives null.
                return try {
                    runInReadAction { JvmFileClassUtil.getFileClassInternalName(element) }.toDottedName()
                } catch (e: Exception) {
                    null
                }
            }
            is KtClassOrObject -> {
                return runInReadAction {
                    getTypeClassName(element)
                }
            }
            is KtNamedFunction -> {
                val typeMapper = KotlinDebuggerCaches.getOrCreateTypeMapper(element)
                // Computed before the local check; for non-local functions the class is that of
                // the enclosing declaration.
                val name = computeClassName(getParentElement(element))

                return if (runInReadAction { element.isLocal }) {
                    CodegenBinding.asmTypeForAnonymousClass(typeMapper.bindingContext, element)
                            .internalName
                            .toDottedName()
                } else {
                    name
                }
            }
            is KtAnonymousInitializer -> {
                val declaration = runInReadAction { element.containingDeclaration }
                // An init block inside a companion object resolves to the class that holds the
                // companion, e.g. A rather than A's companion.
                if (declaration is KtObjectDeclaration && isCompanionObject(declaration)) {
                    return computeClassName(runInReadAction { PsiTreeUtil.getParentOfType(declaration, KtClassOrObject::class.java) })
                }
                return computeClassName(declaration)
            }
            is KtFunctionLiteral -> {
                val typeMapper = KotlinDebuggerCaches.getOrCreateTypeMapper(element)
                return runInReadAction {
                    CodegenBinding.asmTypeForAnonymousClass(typeMapper.bindingContext, element)
                            .internalName
                            .toDottedName()
                }
            }
            else -> return computeClassName(getParentElement(element))
        }
    }

    private fun getTypeClassName(classOrObject: KtClassOrObject): String? {
        val typeMapper = KotlinDebuggerCaches.getOrCreateTypeMapper(classOrObject)
        val descriptor = typeMapper.bindingContext.get(BindingContext.CLASS, classOrObject)
        if (descriptor != null) {
            val asmType = typeMapper.mapClass(descriptor)
            // Non-object sorts, such as array or primitive types, yield null.
            if (asmType.sort != Type.OBJECT) {
                return null
            }
            return asmType.className
        }
        return null
    }

    private fun isCompanionObject(declaration: KtObjectDeclaration): Boolean =
        runInReadAction { declaration.isCompanion() }

    private fun getParentElement(element: PsiElement): PsiElement? =
        runInReadAction { element.parent }

    private fun String.toDottedName(): String = replace('/', '.')

    companion object ClassNameResolver {
        // KtProperty has no branch of its own, so a property resolves through its parent's class
        // name.
        private val supportedTypes: Array<Class<out PsiElement>> = arrayOf(
                KtFile::class.java,
                KtClassOrObject::class.java,
                KtProperty::class.java,
                KtNamedFunction::class.java,
                KtFunctionLiteral::class.java,
                KtAnonymousInitializer::class.java
        )

        fun getInstance(project: Project): KotlinClassNameProvider =
                ServiceManager.getService(project, KotlinClassNameProvider::class.java)

        private fun findSupportedElement(element: PsiElement): PsiElement? {
            for (i in supportedTypes.indices) {
                if (supportedTypes[i].isInstance(element)) {
                    return element
                }
            }

            // getParentOfType skips the element itself, which is why the direct type check runs
            // first.
            return runInReadAction { PsiTreeUtil.getParentOfType(element, *supportedTypes) }
        }
    }
}
