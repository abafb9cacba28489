/*
 * Maps a PSI element in Kotlin source to the dotted JVM class name its code compiles into, caching
 * the result per enclosing declaration. getClassName first climbs to the nearest file, class or
 * object, property, named function, function literal or anonymous initializer, and
 * computeClassName then walks upward from there. Files map to their file facade class, classes go
 * through the Kotlin type mapper, unnamed or local functions and lambdas map to their generated
 * anonymous class, and companion initializers resolve to the outer class. PSI reads are wrapped in
 * ReadActionRunner read actions, and the weakly keyed cache drops entries together with their PSI
 * elements.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.zendeno.annotations.PluginComponent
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
import org.jetbrains.kotlin.psi.psiUtil.getContainingClassOrObject
import org.jetbrains.kotlin.resolve.BindingContext
import org.jetbrains.org.objectweb.asm.Type
import java.util.WeakHashMap

@PluginComponent
class KotlinClassNameProvider {
    /**
     * Null results are stored, but getOrPut treats a null value as missing, so they are recomputed
     * on each call.
     */
    private val classNameCache = WeakHashMap<PsiElement, String?>()

    /**
     * Returns null when no enclosing declaration is found; any throwable is printed and then
     * rethrown.
     */
    fun getClassName(element: PsiElement): String? {
        try {
            val parent = ReadActionRunner.runInReadAction { findEnclosing(element) } ?: return null

            return classNameCache.getOrPut(parent) {
                computeClassName(parent)?.replace('/', '.')
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            throw t
        }
    }

    /**
     * KtProperty has no branch of its own, so a property falls through to the tail call and takes
     * the class of its enclosing declaration.
     */
    private tailrec fun computeClassName(element: PsiElement?): String? {
        if (element == null)
            return null

        when (element) {
            is KtFile ->
                return try {
                    ReadActionRunner.runInReadAction {
                        JvmFileClassUtil.getFileClassInternalName(element)
                    }.toDottedName()
                } catch (e: Exception) {
                    // Any exception while resolving the file class yields null instead of
                    // propagating.
                    null
                }
            is KtClassOrObject ->
                return ReadActionRunner.runInReadAction { mapClassName(element) }
            is KtNamedFunction -> {
                val typeMapper = KotlinDebuggerCaches.getOrCreateTypeMapper(element)

                val enclosingClassName = computeClassName(getParentElement(element))

                // Unnamed or local functions compile into their own anonymous class, while member
                // and top-level functions belong to the enclosing class or file facade.
                return if (ReadActionRunner.runInReadAction { element.name === null || element.isLocal })
                    CodegenBinding.asmTypeForAnonymousClass(typeMapper.bindingContext, element).internalName.toDottedName()
                else
                    enclosingClassName
            }
            is KtAnonymousInitializer -> {
                val classOrObject = ReadActionRunner.runInReadAction { element.containingDeclaration }

                // A companion object's initializer is attributed to the class that contains the
                // companion, not to the companion itself.
                return if (classOrObject is KtObjectDeclaration && classOrObject.isCompanionObject())
                    computeClassName(ReadActionRunner.runInReadAction { classOrObject.getContainingClassOrObject() })
                else
                    computeClassName(classOrObject)
            }
            is KtFunctionLiteral -> {
                val typeMapper = KotlinDebuggerCaches.getOrCreateTypeMapper(element)

                // Lambdas always map to their generated anonymous class and never fall back to the
                // enclosing class.
                return ReadActionRunner.runInReadAction {
                    CodegenBinding.asmTypeForAnonymousClass(typeMapper.bindingContext, element).internalName.toDottedName()
                }
            }
        }

        // getParentElement starts from e.parent, so each step moves strictly upward and ends with
        // null above the file.
        return computeClassName(getParentElement(element))
    }

    private fun mapClassName(classOrObject: KtClassOrObject): String? {
        val typeMapper = KotlinDebuggerCaches.getOrCreateTypeMapper(classOrObject)
        // No class descriptor in the binding context means no name.
        val descriptor = typeMapper.bindingContext[BindingContext.CLASS, classOrObject] ?: return null
        val type = typeMapper.mapClass(descriptor)

        // Only object types yield a class name
        if (type.sort == Type.OBJECT)
            return type.className

        return null
    }

    private fun KtObjectDeclaration.isCompanionObject(): Boolean = ReadActionRunner.runInReadAction {
        isCompanion()
    }

    private fun getParentElement(e: PsiElement): PsiElement? = ReadActionRunner.runInReadAction {
        findEnclosing(e.parent)
    }

    private fun String.toDottedName(): String = replace('/', '.');

    companion object {
        /**
         * getNonStrictParentOfType returns the element itself or its nearest ancestor that matches
         * any of these types.
         */
        private val parentTypes: Array<Class<out PsiElement>> = arrayOf(
            KtFile::class.java,
            KtClassOrObject::class.java,
            KtProperty::class.java,
            KtNamedFunction::class.java,
            KtFunctionLiteral::class.java,
            KtAnonymousInitializer::class.java
        )

        private fun findEnclosing(element: PsiElement): PsiElement? {
            // Skips the tree walk when the element already has one of the enclosing types.
            if (parentTypes.any { it.isInstance(element) })
                return element

            return ReadActionRunner.runInReadAction { PsiTreeUtil.getNonStrictParentOfType(element, *parentTypes) }
        }

        fun getInstance(project: Project): KotlinClassNameProvider {
            // Returns the project-level service, so each project keeps its own cache.
            return ServiceManager.getService(project, KotlinClassNameProvider::class.java)
        }
    }
}
