/*
 * Maps Java source elements to nodes of a profiled call graph by building the string keys that the
 * graph session uses for methods, default constructors and lambdas. getMethodNode picks the kind
 * of key from the element, and constructorKey, methodKey or lambdaKeys then build it inside a read
 * action. Each key starts from the class name that the session's lambda index cache reports.
 * Lambda keys join that class name, a word taken from the enclosing owner, and an index shifted by
 * the class descriptor's lambdaStart.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.debugger.engine.JVMNameUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassInitializer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.actions.PluginUtil
import kotlin.math.max

@PluginComponent
class JavaProfilingMarkerProvider : MarkerProviderBase() {
    companion object {
        /**
         * Owners that count when lambdas are skipped: initializers, fields and methods.
         */
        private val memberTypes: Array<Class<out NavigatablePsiElement>> =
            arrayOf(PsiClassInitializer::class.java, PsiField::class.java, PsiMethod::class.java)
        /**
         * Same owners plus lambdas, so a lambda nested in another lambda finds the outer lambda as
         * its owner.
         */
        private val lambdaMemberTypes: Array<Class<out NavigatablePsiElement>> = memberTypes + PsiLambdaExpression::class.java
    }

    /**
     * The PsiClass check runs before the when, so a class with no constructors never reaches the
     * fallback branch; an element with no enclosing class yields null.
     */
    override fun getMethodNode(element: PsiElement, graph: GraphSession): MethodNode<MethodDescriptor>? {
        val parent = element.parent
        // A class without explicit constructors maps to its default constructor
        if (element is PsiClass && element.constructors.isEmpty()) {
            return graph.getMethodNode(constructorKey(element, graph))
        }
        return when {
            // Only a method's name identifier matches here; other tokens inside the method go to
            // the enclosing-class fallback.
            element is PsiIdentifier && parent is PsiMethod -> graph.getMethodNode(methodKey(parent, graph))
            // Both lambda key variants go to the graph as one list, which holds at most two keys.
            element is PsiLambdaExpression -> graph.getMethodNode(lambdaKeys(element, graph))
            else -> PsiTreeUtil.getParentOfType(element, PsiClass::class.java)?.let { clazz ->
                graph.getMethodNodeFor(element, clazz, graph.getLambdaIndexCache(clazz).getClassName(clazz))
            }
        }
    }

    override fun getNavigationElement(element: PsiElement): PsiElement {
        return element
    }

    /**
     * A method gives its name identifier, which may itself be null, in which case the method is
     * used; any other element is returned unchanged.
     */
    override fun getNameElement(element: PsiElement): PsiElement {
        return ((element as? PsiMethod)?.nameIdentifier ?: element)
    }

    /**
     * Example: class name "a.Foo" gives "a.Foo.<init>()", while an empty class name gives just
     * "<init>()" because the dot is skipped.
     */
    private fun constructorKey(pc: PsiClass, graph: GraphSession): String =
        ApplicationManager.getApplication().runReadAction(Computable {
            val methodName = StringBuilder().apply {
                append(graph.getLambdaIndexCache(pc).getClassName(pc))
                if (isNotEmpty())
                    append('.')
                append("<init>()")
            }
            methodName.toString()
        })

    /**
     * The key is the class name, a dot, the JVM method name and the JVM signature cut at ')', so
     * overloads differ by parameter types and the return type is left out; with no containing
     * class the key starts at the method name.
     */
    private fun methodKey(method: PsiMethod, graph: GraphSession): String =
        ApplicationManager.getApplication().runReadAction(Computable {
            val methodName = StringBuilder().apply {
                method.containingClass?.let {
                    append(graph.getLambdaIndexCache(it).getClassName(it))
                }
                if (isNotEmpty())
                    append('.')
                append(JVMNameUtil.getJVMMethodName(method))
                appendSignature(method)
            }
            methodName.toString()
        })

    /**
     * The first key takes the nearest owner including lambdas, the second skips lambdas; a key is
     * dropped when its index is unknown, and for a lambda not nested in another lambda both keys
     * come out equal.
     */
    private fun lambdaKeys(expression: PsiLambdaExpression, graph: GraphSession): List<String> =
        ApplicationManager.getApplication().runReadAction(Computable {
            listOfNotNull(
                lambdaKey(expression, graph, false),
                lambdaKey(expression, graph, true))
        })

    // Builds the synthetic "lambda$<owner>$<index>()" method key, or null if the lambda index is unknown
    private fun lambdaKey(expression: PsiLambdaExpression, graph: GraphSession, useProfilingName: Boolean): String? =
        StringBuilder().apply {
            // With no enclosing class nothing is appended, so the result is an empty string rather
            // than null.
            PsiTreeUtil.getParentOfType(expression, PsiClass::class.java)?.let { clazz ->
                val indexCache = graph.getLambdaIndexCache(clazz)
                append(indexCache.getClassName(clazz))
                append('.').append("lambda$")
                // Constructors and non-static fields or initializers give "new", static ones give
                // "static", and an owning lambda or a missing owner gives "null".
                append(findLambdaOwner(expression, useProfilingName).let {
                    when (it) {
                        is PsiMethod -> if (it.isConstructor) "new" else it.name
                        is PsiField -> if (it.hasModifierProperty("static")) "static" else "new"
                        is PsiClassInitializer -> if (it.hasModifierProperty("static")) "static" else "new"
                        else -> "null"
                    }
                })
                append('$')

                val classDescriptor = graph.classDescriptors[indexCache.getClassName(clazz)]
                // A missing descriptor means lambdaStart 0 and contiguous true.
                val diff = (classDescriptor?.lambdaStart ?: 0)
                val contiguous = classDescriptor?.lambdaContiguous ?: true
                // The flag is true only when the class is contiguous and lambdaStart is zero or
                // negative.
                val index = indexCache.getLambdaIndex(clazz, expression, contiguous && diff <= 0)
                if (index < 0)
                    // This returns from lambdaKey itself through the inline apply and let, so
                    // lambdaKeys drops this variant.
                    return null
                // Example: index 2 with lambdaStart 3 gives "a.Foo.lambda$run$5()" for a lambda in
                // method run; with lambdaStart -1 the offset is clamped to 0, giving "$2".
                append(index + max(0, diff))
                append("()")
            }
        }.toString()

    private fun findLambdaOwner(expression: PsiLambdaExpression, useProfilingName: Boolean): NavigatablePsiElement? =
        PsiTreeUtil.getParentOfType(expression, *(if (useProfilingName) memberTypes else lambdaMemberTypes))

    private fun StringBuilder.appendSignature(method: PsiMethod) {
        append(PluginUtil.substringUpToChar(JVMNameUtil.getJVMSignature(method).toString(), ')'))
    }
}
