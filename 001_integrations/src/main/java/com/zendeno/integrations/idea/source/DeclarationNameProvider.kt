/*
 * Turns a Kotlin PSI element (class, constructor, lambda, named function, object, package
 * directive or property accessor) into a string of the form "ClassName.methodPart", where the
 * method part is a JVM method name plus a parenthesized list of type descriptors. Each nested
 * subclass of the sealed class handles one element kind and supplies getMethodName and matchesKey.
 * Most subclasses go through buildQualifiedName, which first resolves the containing class name
 * through KotlinClassNameProvider and then builds the string inside a read action. Parameter types
 * are resolved against a partial-analysis binding context and mapped to JVM descriptors by a
 * KotlinTypeMapper. matchesKey compares a key against the method part only, without the class
 * name.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.zendeno.integrations.idea.util.appendObjectType
import com.zendeno.integrations.idea.util.findClassFile
import org.jetbrains.kotlin.codegen.state.KotlinTypeMapper
import org.jetbrains.kotlin.idea.caches.resolve.analyze
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtConstructor
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFunctionLiteral
import org.jetbrains.kotlin.psi.KtLabeledExpression
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtPackageDirective
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtParameterList
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPropertyAccessor
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtTypeReference
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.psi.KtValueArgumentList
import org.jetbrains.kotlin.psi.psiUtil.getContainingClassOrObject
import org.jetbrains.kotlin.resolve.BindingContext
import org.jetbrains.kotlin.resolve.inline.InlineUtil
import org.jetbrains.kotlin.resolve.lazy.BodyResolveMode
import org.jetbrains.kotlin.types.KotlinType
import org.jetbrains.uast.kotlin.KotlinUastResolveProviderService
import org.jetbrains.uast.kotlin.internal.IdeaKotlinUastBindingContextProviderService

/**
 * Builds the qualified method name and signature key for a Kotlin program element:
 * the name of its containing class, followed by '.' and the method part.
 */
sealed class DeclarationNameProvider<T : PsiElement>(private val element: T) : PsiWrapper {
    fun getElement(): T = element

    /**
     * Returns the containing class name of the given declaration followed by '.' and the method part
     * appended by [methodNameBlock], or null if the class name is unknown.
     */
    protected fun buildQualifiedName(
        declaration: KtDeclaration,
        methodNameBlock: StringBuilder.(className: String) -> Unit
    ): String? {
        // The class name is looked up before the read action starts, and an unknown class name
        // makes the whole result null.
        val className = getContainingClassName(declaration) ?: return null
        return ApplicationManager.getApplication().runReadAction(Computable {
            val sb = StringBuilder()
            sb.append(className)

            // The dot is added only when the class name is non-empty, so an empty class name
            // leaves just the method part.
            if (sb.isNotEmpty())
                sb.append('.')
            // The block receives the class name as well as the builder, and LambdaTarget uses that
            // name to find the compiled class file.
            sb.methodNameBlock(className)
            sb.toString()
        })
    }

    /**
     * Returns the name of the class containing the given element, as reported by [KotlinClassNameProvider].
     */
    protected fun getContainingClassName(ktElement: KtElement): String? =
        KotlinClassNameProvider.getInstance(ktElement.project).getClassName(ktElement)

    /**
     * Writes "(", then an optional outer class via appendObjectType, then an optional receiver
     * type, then one descriptor per parameter, then ")". For example, fun String.foo(x: Int) maps
     * to "(Ljava/lang/String;I)". A null list gives "()".
     */
    protected fun StringBuilder.appendParameterTypes(
        list: KtParameterList?,
        outerClassName: String? = null,
        reference: KtTypeReference? = null
    ) {
        append('(')
        if (list != null) {
            // Partial body resolution is enough to bind the declared type references used below.
            val context = list.analyze(BodyResolveMode.PARTIAL)
            val typeMapper = list.getTypeMapper()

            outerClassName?.let { appendObjectType(it) }
            if (reference != null) {
                appendTypeReference(this, reference, context, typeMapper)
            }

            list.parameters.forEach {
                appendTypeReference(this, getParameterTypeReference(it), context, typeMapper)
            }
        }
        append(')')
    }

    /**
     * May return null, and then every type is written as "<unresolved>".
     */
    private fun KtElement.getTypeMapper(): KotlinTypeMapper? {
        // selects which UAST service supplies the type mapper
        return if (useUastResolveProviderService()) {
            ServiceManager.getService(
                this.project,
                KotlinUastResolveProviderService::class.java
            ).getTypeMapper(this)
        } else {
            IdeaKotlinUastBindingContextProviderService().getTypeMapper(this)
        }
    }

    private fun appendTypeReference(
        builder: StringBuilder,
        reference: KtTypeReference?,
        context: BindingContext,
        typeMapper: KotlinTypeMapper?
    ) {
        // A null reference or a reference with no TYPE entry in the binding context yields a null
        // type.
        val type = reference?.let { context.get(BindingContext.TYPE, it) }
        appendType(builder, type, typeMapper)
    }

    /**
     * Each parameter still contributes exactly one entry, so the parameter count in the key is
     * kept even when resolution fails.
     */
    private fun appendType(builder: StringBuilder, type: KotlinType?, typeMapper: KotlinTypeMapper?) {
        if (type != null && typeMapper != null) {
            val mappedType = typeMapper.mapType(type)
            builder.append(mappedType.descriptor)
        } else {
            builder.append("<unresolved>")
        }
    }

    /**
     * A parameter with no type of its own borrows the type reference of the nearest enclosing
     * property. For example, a setter written as set(value) {} on var count: Int resolves value to
     * Int.
     */
    private fun getParameterTypeReference(parameter: KtParameter): KtTypeReference? =
        parameter.typeReference ?: PsiTreeUtil.getParentOfType(parameter, KtProperty::class.java)?.typeReference

    /**
     * A class stands for its default constructor, so it matches only the exact key "<init>()".
     */
    class ClassTarget(element: KtClass) : DeclarationNameProvider<KtClass>(element) {

        override fun matchesKey(key: String): Boolean = key == DEFAULT_CONSTRUCTOR_KEY

        override fun getMethodName(): String? = getElement().getDefaultConstructorName()

        private fun KtClass.getDefaultConstructorName(): String? =
            buildQualifiedName(this) {
                append(DEFAULT_CONSTRUCTOR_KEY)
            }
    }

    /**
     * A constructor key is "<init>" followed by its parameter descriptors, for both primary and
     * secondary constructors.
     */
    class ConstructorTarget(element: KtConstructor<*>) : DeclarationNameProvider<KtConstructor<*>>(element) {

        override fun matchesKey(key: String): Boolean =
            buildString { getElement().appendConstructorName(this) } == key

        override fun getMethodName(): String? = getElement().getConstructorName()

        private fun KtConstructor<*>.getConstructorName(): String? =
            buildQualifiedName(this) {
                this@getConstructorName.appendConstructorName(this)
            }

        private fun KtConstructor<*>.appendConstructorName(builder: StringBuilder) {
            builder.append(CONSTRUCTOR_KEY)
            val containingClass = getContainingClassOrObject()
            var outerClassName: String? = null
            if (containingClass is KtClass) {
                // Only inner classes, not nested ones, get the outer class name prepended as the
                // first parameter type, matching the JVM's hidden outer-instance argument.
                if (containingClass.isInner()) {
                    outerClassName = containingClass.getContainingClassOrObject()?.let {
                        this@ConstructorTarget.getContainingClassName(it)
                    }
                }
            }
            builder.appendParameterTypes(this.valueParameterList, outerClassName)
        }
    }

    /**
     * A lambda matches any key ending in "()" or "(Ljava/lang/Object;)", because its name is built
     * from only those two shapes.
     */
    class LambdaTarget(element: KtFunctionLiteral) : DeclarationNameProvider<KtFunctionLiteral>(element) {
        override fun matchesKey(key: String): Boolean = key.endsWith("()") || key.endsWith("(Ljava/lang/Object;)")

        override fun getMethodName(): String? = getElement().getLambdaName()

        /**
         * A lambda passed to an inline function gets no name (null), and otherwise the name comes
         * from the compiled class of its containing class.
         */
        private fun KtFunctionLiteral.getLambdaName(): String? =
            if (this.isInlineCallLambda()) {
                // skip inline calls
                null
            } else buildQualifiedName(this) { className ->
                val classFile = findClassFile(className, this@getLambdaName.project)

                // Takes the first method in the compiled class whose name does not start with "<",
                // which skips <init> and <clinit>. If the class file is missing or has no such
                // method, "invoke" is used.
                val firstMethodName =
                    classFile?.methods?.firstOrNull { !it.name.startsWith("<") }?.name ?: "invoke"

                // Any positive parameter count gives a single Object parameter, so a lambda { a, b
                // -> } also produces "invoke(Ljava/lang/Object;)".
                if (this@getLambdaName.valueParameters.size > 0) {
                    this.append(firstMethodName + "(Ljava/lang/Object;)")
                } else {
                    this.append(firstMethodName + "()")
                }
            }

        /**
         * Resolves the callee of the enclosing call and reports whether its target descriptor is
         * inline. A lambda with no enclosing call, or with a callee that is not a reference,
         * counts as not inline.
         */
        private fun KtFunctionLiteral.isInlineCallLambda(): Boolean {
            val callExpression = getEnclosingCallExpression() ?: return false
            val referenceExpression = callExpression.calleeExpression as? KtReferenceExpression ?: return false

            val context = callExpression.analyze(BodyResolveMode.PARTIAL)
            val descriptor = context.get(BindingContext.REFERENCE_TARGET, referenceExpression)

            return InlineUtil.isInline(descriptor)
        }

        private fun KtFunctionLiteral.getEnclosingCallExpression(): KtCallExpression? {
            // If there is a label, we expect for the literal to look like
            //
            //    outer@ Lambda { ... }
            //
            // The hierarchy will be KtLabeledExpression -> KtValueArgument.
            //
            // If there is no label, it will be a plain KtValueArgument
            //
            //    Lambda { ... }.
            //
            // When KtValueArgument.getParent() returns a KtValueArgumentList, we will use this list
            // as the starting point (instead of the KtValueArgument), because we reference this
            // list when looking up call expressions (see below).
            val argument = (this.parent as KtLambdaExpression).parent
            val labeled = argument is KtLabeledExpression
            // If the labeled expression's parent is not a value argument, or the unlabeled parent
            // is not one either, there is no enclosing call.
            val valueArgument = (if (labeled) argument.parent as? KtValueArgument else argument as? KtValueArgument)
                ?: return null
            return valueArgument.getCallOfArgument()
        }

        private fun KtValueArgument.getCallOfArgument(): KtCallExpression? {
            // when the argument is part of a list of arguments, the argument's parent is the list;
            // otherwise, the argument's parent directly is a call expression
            return this.let {
                (it.parent as? KtValueArgumentList) ?: it
            }.parent as? KtCallExpression
        }
    }

    /**
     * A function key is its name followed by the receiver type, if any, and then the parameter
     * types. Local functions are named "invoke".
     */
    class FunctionTarget(element: KtNamedFunction) : DeclarationNameProvider<KtNamedFunction>(element) {
        override fun matchesKey(key: String): Boolean =
            buildString { getElement().appendFunctionName(this) } == key

        override fun getMethodName(): String? = getElement().getFunctionName()

        private fun KtNamedFunction.getFunctionName(): String? =
            buildQualifiedName(this) { this@getFunctionName.appendFunctionName(this) }

        private fun KtNamedFunction.appendFunctionName(builder: StringBuilder) {
            builder.append(if (isLocal) "invoke" else name)
            builder.appendParameterTypes(this.valueParameterList, null, this.receiverTypeReference)
        }
    }

    /**
     * An object literal matches any key starting with "<init>". Any other object matches only
     * "<clinit>()".
     */
    class ObjectTarget(element: KtObjectDeclaration) : DeclarationNameProvider<KtObjectDeclaration>(element) {
        override fun matchesKey(key: String): Boolean =
            if (getElement().isObjectLiteral()) {
                key.startsWith("<init>")
            } else key == CLINIT_KEY

        override fun getMethodName(): String? = getElement().getObjectInitializerName()

        private fun KtObjectDeclaration.getObjectInitializerName(): String? {
            // The nearest enclosing KtClass, if any; for an object literal it supplies the
            // constructor's single parameter type.
            val containingClass = PsiTreeUtil.getParentOfType(this, KtClass::class.java)
            return if (isObjectLiteral()) {
                return buildQualifiedName(this) {
                    append("<init>(")

                    if (containingClass != null) {
                        this@ObjectTarget.getContainingClassName(containingClass)
                            ?.let {
                                appendObjectType(it)
                            }
                    }
                    append(")")
                }
            } else if (containingClass != null && isCompanion() && containingClass.companionObjects.firstOrNull() == this) {
                // Only the first companion object of a class gets a name, "Outer.<clinit>()". Any
                // other named object returns null.
                return buildQualifiedName(containingClass) { append(CLINIT_KEY) }
            } else null
        }
    }

    /**
     * The initializer of a file's top-level declarations, named after the class that holds them
     * plus ".<clinit>()".
     */
    class PackageInitializerTarget(element: KtPackageDirective) :
        DeclarationNameProvider<KtPackageDirective>(element) {
        override fun matchesKey(key: String): Boolean = key == CLINIT_KEY

        override fun getMethodName(): String? = getElement().getPackageInitializerName()

        private fun KtPackageDirective.getPackageInitializerName(): String? {
            // Uses the first top-level declaration that is not a class or object to find the
            // file-level class name. A file holding only classes and objects yields null.
            val firstSourceElement = PsiTreeUtil.getChildrenOfType(
                this.containingKtFile,
                KtDeclaration::class.java
            )?.firstOrNull { it !is KtClassOrObject }

            // Unlike the other subclasses, this one concatenates the name directly rather than
            // calling buildQualifiedName, so no read action is started here.
            return firstSourceElement?.let { this@PackageInitializerTarget.getContainingClassName(it) }
                ?.plus(".$CLINIT_KEY")
        }
    }

    /**
     * An accessor key is "get" or "set", then the capitalized property name, then the accessor's
     * parameter types. For example, the setter of var count: Int gives "setCount(I)".
     */
    class AccessorTarget(element: KtPropertyAccessor) : DeclarationNameProvider<KtPropertyAccessor>(element) {
        override fun matchesKey(key: String): Boolean =
            buildString { getElement().appendAccessorName(this) } == key

        override fun getMethodName(): String? = getElement().getAccessorName()

        private fun KtPropertyAccessor.getAccessorName(): String? =
            buildQualifiedName(this) { this@getAccessorName.appendAccessorName(this) }

        private fun KtPropertyAccessor.appendAccessorName(builder: StringBuilder) {
            builder.append(if (isGetter) "get" else "set")
            builder.append(property.name?.capitalize())
            builder.appendParameterTypes(parameterList)
        }
    }

    companion object {
        private const val CONSTRUCTOR_KEY = "<init>"
        private const val DEFAULT_CONSTRUCTOR_KEY = "$CONSTRUCTOR_KEY()"
        private const val CLINIT_KEY = "<clinit>()"
    }
}
