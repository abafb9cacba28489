package com.zendeno.integrations.idea.source

import com.intellij.debugger.engine.JVMNameUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassInitializer
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.zendeno.integrations.idea.util.LAMBDA_PREFIX
import com.zendeno.integrations.idea.util.TextCutter
import com.zendeno.integrations.idea.util.getNonSerializableLambdas

internal object JavaTargetResolver : SourceResolver {

    override fun findElement(
        psiClass: PsiClass,
        navigationTarget: NavigationTarget,
        indicator: ProgressIndicator
    ): NavigatablePsiElement? = findNavigatableElement(psiClass, navigationTarget, indicator)

    /**
     * Tries to find a navigatable element in the given class. If no method name
     * is given, the [super classes][PsiClass.getSuperClass] are searched instead.
     * @param psiClass The outer class to search in.
     * @param navigationTarget The element to search for.
     * @param indicator The [ProgressIndicator] to check for cancellation.
     * @return The navigatable element or `null`, if none was found.
     */
    private fun findNavigatableElement(
        psiClass: PsiClass?,
        navigationTarget: NavigationTarget,
        indicator: ProgressIndicator
    ): NavigatablePsiElement? {
        // A psiClass as NavigatablePsiClass is not used as a fallback here. It is the responsibility
        // of the caller to navigate to the class.
        if (indicator.isCanceled) {
            return null
        }
        val methodName = navigationTarget.methodName
        val methodSignature = navigationTarget.methodSignature
        return when {
            psiClass == null -> null
            // <clinit> and <init> are the JVM names of the static initializer and constructors.
            // The constructor branch expects a non-null signature.
            methodName == "<clinit>" -> findStaticInitializer(psiClass)
            methodName == "<init>" -> findConstructor(psiClass, methodSignature!!)
            methodName != null && methodName.startsWith(LAMBDA_PREFIX) -> findLambda(
                psiClass,
                methodName,
                navigationTarget.lambdaStart,
                navigationTarget.lambdaContiguous
            )
            // Only reached for names not starting with "lambda$", and a signature is expected here
            // too.
            !methodName.isNullOrEmpty() -> findMethod(psiClass, methodName, methodSignature!!)
            else -> {
                // With no method name, the same target is tried in each superclass up the chain,
                // giving null at the top.
                val superClass = psiClass.getSuperClass()
                return if (superClass != null) {
                    findNavigatableElement(superClass, navigationTarget, indicator)
                } else {
                    null
                }
            }
        }
    }

    private fun findStaticInitializer(psiClass: PsiClass): PsiMember? {
        // Only the first static initializer block is returned; later ones in the class are never
        // chosen.
        return psiClass.initializers.find { initializer: PsiClassInitializer ->
            initializer.hasModifierProperty(
                "static"
            )
        }
    }

    private fun findConstructor(
        psiClass: PsiClass,
        methodSignature: String
    ): PsiMember? {
        return psiClass.constructors.find { member: PsiMethod ->
            matchesSignature(
                member,
                methodSignature
            )
        }
    }

    /**
     * Matches a lambda to an actual source lambda element.
     * @param containingClass The class searched for the lambda.
     * @param methodName The synthetic name of the lambda method.
     * @param lambdaStart The lambda start index.
     * @param lambdaContiguous Whether lambda indexes are contiguous at source level.
     * @return The matched Java lambda element or `null`.
     */
    private fun findLambda(
        containingClass: PsiClass,
        methodName: String,
        lambdaStart: Int,
        lambdaContiguous: Boolean
    ): NavigatablePsiElement? {
        return try {
            // Only names with exactly two '$' are handled; any other count yields null.
            val dollars = methodName.count { ch: Char -> ch == '$' }
            return if (dollars == 2) {
                // The trailing number is shifted down by a non-negative lambdaStart, e.g.
                // lambda$run$3 with lambdaStart 1 gives index 2. An index out of range yields
                // null.
                val number = methodName.substringAfterLast("$").toInt() -
                        if (lambdaStart >= 0) lambdaStart else 0
                // The contiguous flag is passed on only when lambdaStart is zero or negative.
                val lambdas = getNonSerializableLambdas(containingClass, lambdaContiguous && lambdaStart <= 0)
                lambdas.getOrNull(number)
            } else {
                null
            }
        } catch (ignored: NumberFormatException) {
            // This should not happen unless the disassembled code was returned as
            // method for actual bytecode
            null
        }
    }

    private fun findMethod(
        psiClass: PsiClass,
        methodName: String,
        methodSignature: String
    ): PsiMember? {
        // With false, only methods declared in this class are searched, not inherited ones.
        return psiClass.findMethodsByName(methodName, false).find { m: PsiMethod ->
            !m.isConstructor && matchesSignature(
                m,
                methodSignature
            )
        }
    }

    /**
     * @param method The method to check.
     * @param signature A JVM method signature.
     * @return `true` If the signatures match.
     */
    private fun matchesSignature(method: PsiMethod, signature: String): Boolean {
        // We only want to match the arguments, not the return type.
        val ms = TextCutter.truncateAfter(signature, ')')
        // The PSI method's JVM signature is cut the same way, so only parameter lists are
        // compared. Methods differing only in return type are not told apart, and the first match
        // wins.
        val ps = TextCutter.truncateAfter(
            JVMNameUtil.getJVMSignature(method).toString(),
            ')'
        )
        return ms == ps
    }
}
