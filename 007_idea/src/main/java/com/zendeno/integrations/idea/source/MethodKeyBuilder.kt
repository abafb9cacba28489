/*
 * Builds JVM-style method keys (class name, a dot, a method name and parameter descriptors in
 * parentheses) for Kotlin PSI elements, and tests whether a given key belongs to an element. Each
 * subclass of the sealed builder implements jvmKey and keyMatches for one kind of element: named
 * functions, lambdas, objects, classes, constructors, property accessors and file-level
 * initializers. Most jvmKey paths go through getMethodKey, which resolves the JVM class name first
 * and then lets a subclass block append the method part inside a read action. Parameter lists
 * become JVM descriptors by resolving each type reference through a partial analysis and a
 * KotlinTypeMapper. No keyMatches implementation looks at the class name.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.zendeno.integrations.idea.actions.ClassFileLoader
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
 * The wrapped element is fixed at construction, and every subclass derives both its key and its
 * match test from it.
 */
sealed class MethodKeyBuilder<T : PsiElement>(val element: T) : KeyCalculator {

    /**
     * Returns null before taking the read lock when the class name cannot be resolved; otherwise,
     * with class name "Foo" and a block appending "bar(I)", the result is "Foo.bar(I)".
     */
    protected fun getMethodKey(declaration: KtDeclaration, methodNameBlock: (StringBuilder, String) -> Unit) : String? {
        val className = getJvmClassName(declaration) ?: return null
        return ApplicationManager.getApplication().runReadAction(Computable {
                val builder = StringBuilder()
                builder.append(className)
                // The builder is empty here only if the resolved class name was empty, in which
                // case no dot is added and the key starts with the method part.
                if (builder.isNotEmpty()) {
                    builder.append('.')
                }
                // The class name is passed on too, because the lambda builder loads the compiled
                // class file by that name.
                methodNameBlock.invoke(builder, className)
                builder.toString()
            })
    }

    /**
     * Delegates to the project's KotlinClassNameProvider; a null answer becomes a null key in
     * getMethodKey.
     */
    protected fun getJvmClassName(target: KtElement): String? {
        return KotlinClassNameProvider.getInstance(target.project).getClassName(target)
    }

    class FunctionKeyBuilder(element: KtNamedFunction) : MethodKeyBuilder<KtNamedFunction>(element) {

        override fun jvmKey(): String? {
            return buildFunctionKey(element)
        }

        /**
         * Compares only the method name and descriptors, so a method with the same signature in
         * any class also matches.
         */
        override fun keyMatches(key: String): Boolean {
            val matchKey = StringBuilder()
            appendFunctionSignature(matchKey, element)
            return matchKey.toString() == key
        }

        private fun buildFunctionKey(function: KtNamedFunction): String? {
            return getMethodKey(function) { builder, className ->
                appendFunctionSignature(builder, function)
            }
        }

        private fun appendFunctionSignature(builder: StringBuilder, function: KtNamedFunction) {
            // A local function is keyed by the name invoke rather than its declared name.
            builder.append(if (function.isLocal) "invoke" else function.name)
            // Passing the receiver makes its descriptor the first one inside the parentheses,
            // ahead of the value parameters.
            appendParameterTypes(builder, function.valueParameterList, extensionReceiver = function.receiverTypeReference)
        }
    }

    class LambdaKeyBuilder(element: KtFunctionLiteral) : MethodKeyBuilder<KtFunctionLiteral>(element) {

        override fun jvmKey(): String? {
            return buildLambdaKey(element)
        }

        override fun keyMatches(key: String): Boolean {
            // Accepts any method name and class, as long as the key ends in an empty list or a
            // single Object parameter.
            return key.endsWith("()") || key.endsWith("(Ljava/lang/Object;)")
        }

        private fun buildLambdaKey(literal: KtFunctionLiteral): String? {
            // Lambdas passed to an inline function get no key at all.
            if(isInlineCall(literal)) {
                return null
            }
            return getMethodKey(literal) { builder, className ->
                // first method of the compiled class that is not <init> or <clinit>, else "invoke"
                val classFileInfo = ClassFileLoader.loadClassFile(className, literal.project)
                // Names starting with "<" are skipped so constructors and static initializers are
                // never chosen; "invoke" is the fallback when the class file cannot be loaded or
                // holds no other method.
                val lambdaFuncName: String = classFileInfo?.methods?.firstOrNull { !it.name.startsWith("<") }?.name ?: "invoke"
                builder.apply {
                    when {
                        // Any nonzero parameter count yields one Object descriptor, so a lambda {
                        // a, b -> } whose class file cannot be loaded gives
                        // "invoke(Ljava/lang/Object;)".
                        literal.valueParameters.isNotEmpty() -> {
                            append("$lambdaFuncName(Ljava/lang/Object;)")
                        }
                        else -> {
                            append("$lambdaFuncName()")
                        }
                    }
                }
            }
        }

        /**
         * Returns false whenever the lambda is not a call argument, the callee is not a plain
         * reference, or the reference does not resolve.
         */
        private fun isInlineCall(literal: KtFunctionLiteral): Boolean {
            val callExpression = findEnclosingCall(literal) ?: return false
            val reference = callExpression.calleeExpression as? KtReferenceExpression ?: return false
            val bindingContext = callExpression.analyze(BodyResolveMode.PARTIAL)
            val targetFunction = bindingContext[BindingContext.REFERENCE_TARGET, reference] ?: return false
            return InlineUtil.isInline(targetFunction)
        }

        private fun findEnclosingCall(literal: KtFunctionLiteral): KtCallExpression? {
            fun KtValueArgument.callExpression(): KtCallExpression? {
                // A trailing lambda argument sits directly under the call with no argument list,
                // so the argument itself stands in and its parent is tested as the call.
                val valueArgList = (parent as? KtValueArgumentList) ?: this
                return valueArgList.parent as? KtCallExpression
            }

            // The literal's parent must be a KtLambdaExpression, otherwise the cast throws; a
            // labeled lambda is unwrapped by one level before the argument check.
            return when (val parent = (literal.parent as KtLambdaExpression).parent) {
                is KtLabeledExpression -> (parent.parent as? KtValueArgument)?.callExpression()
                is KtValueArgument -> parent.callExpression()
                else -> null
            }
        }
    }

    class ObjectKeyBuilder(element: KtObjectDeclaration) : MethodKeyBuilder<KtObjectDeclaration>(element) {

        override fun jvmKey(): String? {
            return buildObjectKey(element)
        }

        override fun keyMatches(key: String): Boolean {
            // An object literal matches any constructor key, while a named object matches only the
            // static initializer.
            return if (element.isObjectLiteral()) {
                key.startsWith("<init>")
            } else {
                key == "<clinit>()"
            }
        }

        private fun buildObjectKey(declaration: KtObjectDeclaration): String? {
            // The nearest enclosing KtClass, which is null for a top-level object or literal.
            val enclosingClass = PsiTreeUtil.getParentOfType(declaration, KtClass::class.java)
            return if (declaration.isObjectLiteral()) {
                getMethodKey(declaration) { builder, className ->
                    builder.append("<init>(")
                    // When the enclosing class resolves, its descriptor becomes the single
                    // constructor parameter; otherwise the key is "<init>()".
                    enclosingClass?.let { getJvmClassName(it)?.let { c -> ClassFileLoader.appendClassDescriptor(builder, c) } }
                    builder.append(")")
                }
            } else if (enclosingClass != null && declaration.isCompanion() && enclosingClass.companionObjects.firstOrNull() == declaration) {
                // An extension lambda is accepted where a two-argument function is expected, the
                // builder becoming its receiver.
                val builderAction: StringBuilder.(String) -> Unit = { this.append("<clinit>()") }
                getMethodKey(enclosingClass, builderAction)
            } else {
                null
            }
        }
    }

    class ClassKeyBuilder(element: KtClass) : MethodKeyBuilder<KtClass>(element) {

        override fun jvmKey(): String? {
            return buildClassKey(element)
        }

        override fun keyMatches(key: String): Boolean {
            return key == "<init>()"
        }

        /**
         * The key is always the no-argument constructor, whatever the primary constructor
         * declares.
         */
        private fun buildClassKey(kc: KtClass): String? {
            val builderAction: StringBuilder.(String) -> Unit = { this.append("<init>()") }
            return getMethodKey(kc, builderAction)
        }
    }

    class ConstructorKeyBuilder(element: KtConstructor<*>) : MethodKeyBuilder<KtConstructor<*>>(element) {

        override fun jvmKey(): String? {
            return buildConstructorKey(element)
        }

        override fun keyMatches(key: String): Boolean {
            val matchKey = StringBuilder()
            appendConstructorSignature(matchKey, element)
            return matchKey.toString() == key
        }

        private fun buildConstructorKey(constructor: KtConstructor<*>): String? {
            return getMethodKey(constructor) { builder, className ->
                appendConstructorSignature(builder, constructor)
            }
        }

        private fun appendConstructorSignature(builder: StringBuilder, constructor: KtConstructor<*>) {
            builder.append("<init>")
            val ktClassOrObject = constructor.containingClassOrObject
            // Only inner classes take the outer instance as a hidden first constructor parameter;
            // nested classes and objects get none.
            val outerClass: String? = if (ktClassOrObject is KtClass && ktClassOrObject.isInner()) {
                // If the outer class name does not resolve, no leading descriptor is written.
                ktClassOrObject.getContainingClassOrObject()?.let{ getJvmClassName(it) }
            }else {
                null
            }
            appendParameterTypes(builder, constructor.valueParameterList, outerClass)
        }
    }

    class AccessorKeyBuilder(element: KtPropertyAccessor) : MethodKeyBuilder<KtPropertyAccessor>(element) {

        override fun jvmKey(): String? {
            return buildAccessorKey(element)
        }

        override fun keyMatches(key: String): Boolean {
            val matchKey = StringBuilder()
            appendAccessorSignature(matchKey, element)
            return matchKey.toString() == key
        }

        private fun buildAccessorKey(accessor: KtPropertyAccessor): String? {
            return getMethodKey(accessor) { builder, className -> appendAccessorSignature(builder, accessor) }
        }

        private fun appendAccessorSignature(builder: StringBuilder, accessor: KtPropertyAccessor) {
            // A getter for property "count" becomes "getCount" followed by its parameter
            // descriptors, normally "()".
            builder.append(if (accessor.isGetter) "get" else "set")
            val property = accessor.property
            builder.append(property.name?.capitalize())
            appendParameterTypes(builder, accessor.parameterList)
        }

    }

    class PackageInitializerKeyBuilder(element: KtPackageDirective) :
        MethodKeyBuilder<KtPackageDirective>(element) {

        override fun jvmKey(): String? {
            return buildClinitKey(element)
        }

        override fun keyMatches(key: String): Boolean {
            return key == "<clinit>()"
        }

        private fun buildClinitKey(directive: KtPackageDirective): String? {
            val file = directive.containingKtFile
            // Picks the first top-level non-class declaration so the name resolves to the
            // file-level class; returns null when the file holds only classes and objects or no
            // declarations.
            val declarations = PsiTreeUtil.getChildrenOfType(file, KtDeclaration::class.java)
            val anyClazz = declarations?.find { it !is KtClassOrObject } ?: return null
            val className = getJvmClassName(anyClazz)
            return if (className != null) {
                "$className.<clinit>()"
            } else {
                null
            }
        }
    }

    /**
     * Descriptors are written in the order outer class, extension receiver, value parameters; a
     * null list produces "()" and also drops the outer class and receiver.
     */
    protected fun appendParameterTypes(builder: StringBuilder, list: KtParameterList?, innerClassName: String? = null, extensionReceiver: KtTypeReference? = null) {
        builder.append('(')
        if (list != null) {
            // One partial analysis serves every parameter in the list.
            val bindingContext = list.analyze(BodyResolveMode.PARTIAL)
            val typeMapper = getTypeMapper(list)

            fun setTypeToBuilder(type: KtTypeReference?) {
                appendTypeReference(builder, type, bindingContext, typeMapper)
            }

            innerClassName?.let {
                ClassFileLoader.appendClassDescriptor(builder, innerClassName)
            }

            extensionReceiver?.let { setTypeToBuilder(it) }

            for (parameter in list.parameters) {
                setTypeToBuilder(parameter.getParameterTypeReference())
            }
        }
        builder.append(')')
    }

    private fun getTypeMapper(target: KtElement): KotlinTypeMapper {
        // isSupportedVersion decides whether the mapper comes from the project service or from a
        // directly constructed provider.
        return if (isSupportedVersion()) {
            ServiceManager.getService(target.project,
                KotlinUastResolveProviderService::class.java).getTypeMapper(target)
        } else {
            IdeaKotlinUastBindingContextProviderService().getTypeMapper(target)
        }
    }

    private fun appendTypeReference(builder: StringBuilder, reference: KtTypeReference?, bindingContext: BindingContext, typeMapper: KotlinTypeMapper) {
        // A reference absent from the binding context, or null itself, gives a null type and so an
        // "<unresolved>" descriptor.
        val jetType = bindingContext[BindingContext.TYPE, reference]
        appendType(builder, jetType, typeMapper)
    }

    private fun appendType(builder: StringBuilder, type: KotlinType?, typeMapper: KotlinTypeMapper?) {
        if (type != null && typeMapper != null) {
            // The ASM descriptor is appended, for example "I" for a non-null Int or
            // "Ljava/lang/String;" for String.
            val signatureAsmType = typeMapper.mapType(type)
            builder.append(signatureAsmType.descriptor)
        } else {
            builder.append("<unresolved>")
        }
    }

    /**
     * When neither the parameter nor an enclosing property declares a type, null is returned and
     * the descriptor becomes "<unresolved>".
     */
    private fun KtParameter.getParameterTypeReference(): KtTypeReference? {
        if (typeReference != null) {
            return typeReference
        }
        // this is a property parameter
        return PsiTreeUtil.getParentOfType(this, KtProperty::class.java)?.typeReference
    }

}
