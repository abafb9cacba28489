/*
 * Maps Java PSI elements to method nodes by rebuilding the keys the graph is indexed by.
 * findMethodNode chooses by element kind: a class with no explicit constructors, a method's name
 * identifier, a lambda, or else any element inside a class, which is passed to graph.findNode with
 * its class key. Class, method and lambda keys walk the PSI, so they are computed inside read
 * actions. Markers sit on a method's name identifier when it has one.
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
import com.intellij.psi.PsiModifier
import com.intellij.psi.util.PsiTreeUtil
import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.getLambdaPrefix
import com.zendeno.integrations.idea.support.substringUpTo
import kotlin.math.max

@ZendeNoInternal
class JavaProfilingMarkerProvider: MethodMarkerProvider() {
    override fun getMarkerElement(element: PsiElement): PsiElement {
        // Non-methods, and methods without a name identifier, are marked on the element itself.
        return (element as? PsiMethod)?.nameIdentifier ?: element
    }

    override fun getNameElement(element: PsiElement): PsiElement = element

    override fun findMethodNode(element: PsiElement, graph: GraphPsiMapper): MethodNode<MethodDescriptor>? {
        val parent = element.parent

        // The class check comes first, so a constructor-less class is looked up by its class key
        // rather than through the fallback branch.
        return if (element is PsiClass && element.constructors.isEmpty()) {
            // classes without explicit constructors are looked up by their class key
            graph.findNodeByKey(classKey(element, graph))
        } else if (parent is PsiMethod && element is PsiIdentifier) {
            graph.findNodeByKey(methodKey(parent, graph))
        } else if (element is PsiLambdaExpression) {
            graph.findNodeByKey(lambdaKey(element, graph))
        } else {
            // The fallback covers any other element; one with no enclosing class gives null.
            val parentClass = PsiTreeUtil.getParentOfType(element, PsiClass::class.java)
            if (parentClass != null) {
                val psiIndex = graph.getPsiIndex(parentClass)
                val classKey = psiIndex.getClassKey(parentClass)
                graph.findNode(element, parentClass, classKey)
            } else {
                null
            }
        }
    }

    private fun classKey(psiClass: PsiClass, graph: GraphPsiMapper): String? {
        return ApplicationManager.getApplication().runReadAction(ClassKeyComputable(psiClass, graph))
    }

    /**
     * The key is the class key, a dot, the JVM method name, and the part of the JVM signature up
     * to ')', as substringUpTo gives it, so the return type is left out.
     */
    private fun methodKey(method: PsiMethod, graph: GraphPsiMapper): String {
        return ApplicationManager.getApplication().runReadAction(Computable {
            StringBuilder().apply {
                method.containingClass?.let {
                    append(graph.getPsiIndex(it).getClassKey(it))
                }
                // With no containing class, or an empty class key, no dot is written and the key
                // starts with the method name.
                if (isNotEmpty()) {
                    append('.')
                }
                append(JVMNameUtil.getJVMMethodName(method))
                appendMethodSignature(method)
            }.toString()
        })
    }

    // builds the key of a lambda from its class key, the enclosing member and the lambda index
    private fun lambdaKey(expression: PsiLambdaExpression, graph: GraphPsiMapper): String? {
        return ApplicationManager.getApplication().runReadAction(Computable {
            StringBuilder().apply {
                // With no enclosing class, nothing is appended and the key is an empty string.
                val parentClass = PsiTreeUtil.getParentOfType(expression, PsiClass::class.java)
                if (parentClass != null) {
                    val psiIndex = graph.getPsiIndex(parentClass)
                    append(psiIndex.getClassKey(parentClass))
                    append('.')
                    append(getLambdaPrefix())
                    // The nearest initializer, field, method or lambda gives the member part.
                    // Static initializers and static fields give "static", instance initializers,
                    // instance fields and constructors give "new", a method gives its name, and
                    // anything else gives "null".
                    val parent = PsiTreeUtil.getParentOfType(
                        expression,
                        PsiClassInitializer::class.java,
                        PsiField::class.java,
                        PsiMethod::class.java,
                        PsiLambdaExpression::class.java
                    ) as NavigatablePsiElement?
                    append(
                        when (parent) {
                            is PsiClassInitializer -> if (parent.hasModifierProperty(PsiModifier.STATIC)) "static" else "new"
                            is PsiField -> if (parent.hasModifierProperty(PsiModifier.STATIC)) "static" else "new"
                            is PsiMethod -> if (parent.isConstructor) "new" else parent.name
                            else -> "null"
                        }
                    )
                    append('$')
                    // When the class has no descriptor, lambdaStart is taken as 0 and numbering as
                    // contiguous.
                    val classDescriptor = graph.classDescriptors[psiIndex.getClassKey(parentClass)]
                    val lambdaStart = classDescriptor?.lambdaStart ?: 0
                    val lambdaContiguous = classDescriptor?.lambdaContiguous ?: true
                    // The third argument is true only when numbering is contiguous and starts at 0
                    // or below.
                    val lambdaIndex =
                        psiIndex.getLambdaIndex(parentClass, expression, lambdaContiguous && lambdaStart <= 0)
                    // A negative index means the lambda was not found; returning null from the
                    // Computable makes lambdaKey return null.
                    if (lambdaIndex < 0) {
                        return@Computable null
                    }
                    // Worked example: with lambdaStart 3 and index 1, "4" is appended, giving
                    // something like K.<prefix>run$4(); a negative lambdaStart adds 0, so the
                    // index stays as it is.
                    append(lambdaIndex + max(0, lambdaStart))
                    append("()")
                }
            }.toString()
        })
    }

    /**
     * As a StringBuilder extension, this can be called inside the apply block in methodKey.
     */
    private fun StringBuilder.appendMethodSignature(method: PsiMethod) {
        val jvmSignature = JVMNameUtil.getJVMSignature(method)
        append(jvmSignature.toString().substringUpTo(')'))
    }

}
