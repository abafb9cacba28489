/*
 * Turns a Kotlin PSI element into a JVM key of the form "Class.methodNameAndSignature", with one
 * subclass per element kind. It also tests a name-and-signature string against that element. Each
 * jvmKey goes through declarationKey, which looks up the class name and returns null if there is
 * none. It then runs a KeyComputable under a read action, whose block writes the method name.
 * Parameter lists come from appendParameterTypes, which analyzes the PSI and maps each Kotlin type
 * to a JVM descriptor. Every key is built in a fresh StringBuilder, so no state is shared between
 * calls.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.zendeno.integrations.idea.support.ClassFileLoader.appendClassDescriptor
import org.jetbrains.kotlin.codegen.state.KotlinTypeMapper
import org.jetbrains.kotlin.idea.caches.resolve.analyze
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
import org.jetbrains.kotlin.psi.psiUtil.containingClassOrObject
import org.jetbrains.kotlin.resolve.BindingContext
import org.jetbrains.kotlin.resolve.inline.InlineUtil
import org.jetbrains.kotlin.resolve.lazy.BodyResolveMode
import org.jetbrains.kotlin.types.KotlinType
import org.jetbrains.uast.kotlin.KotlinUastResolveProviderService
import org.jetbrains.uast.kotlin.internal.IdeaKotlinUastBindingContextProviderService

/**
 * element is the PSI node the key describes; subclasses differ only in how they name the JVM
 * method and describe its parameters.
 */
internal sealed class KotlinMemberKey<T: PsiElement>(val element: T): KeyCalculator {
    protected fun declarationKey(declaration: KtDeclaration, methodNameBlock: (StringBuilder, String) -> Unit): String? {
        val className = classNameOf(declaration) ?: return null
        // The block reads PSI and may run analysis, so it is computed inside a read action rather
        // than on the caller's thread as is.
        return ApplicationManager.getApplication().runReadAction(KeyComputable(className, methodNameBlock))
    }

    /**
     * The name comes from the project's KotlinClassNameProvider and may be null, which
     * declarationKey turns into "no key".
     */
    protected fun classNameOf(element: KtElement) = KotlinClassNameProvider.getInstance(element.project).getClassName(element)

    /**
     * The parentheses are always written, so a null parameter list yields "()". Analysis and the
     * type mapper are only obtained when a list exists. An extension receiver is written after the
     * prefix and before the declared parameters.
     */
    protected fun appendParameterTypes(builder: StringBuilder, parameterList: KtParameterList?, prefix: String? = null, extensionReceiver: KtTypeReference? = null) {
        builder.append('(')
        if (parameterList != null) {
            // Partial body resolution gives the BindingContext that maps each type reference to
            // its KotlinType.
            val bindingContext = parameterList.analyze(BodyResolveMode.PARTIAL)
            val typeMapper = getTypeMapper(parameterList)
            // The prefix is a class name written as a descriptor ahead of every parameter;
            // ConstructorKey uses it for the outer class of an inner class.
            prefix?.let { builder.appendClassDescriptor(it) }
            extensionReceiver?.let { appendParameterType(builder, it, bindingContext, typeMapper) }
            // A parameter whose type cannot be resolved still writes "<unresolved>", so the
            // parameter count in the text stays correct.
            parameterList.parameters.forEach { parameter ->
                appendParameterType(builder, parameterTypeReference(parameter), bindingContext, typeMapper)
            }
        }
        builder.append(')')
    }

    // selects which UAST service supplies the type mapper
    private fun getTypeMapper(target: KtElement): KotlinTypeMapper? {
        // Either branch may give a null mapper, and appendKotlinType then writes "<unresolved>"
        // for every parameter.
        return if (isAtLeastKotlinPlugin1260) {
            ServiceManager.getService(target.project, KotlinUastResolveProviderService::class.java).getTypeMapper(target)
        } else {
            IdeaKotlinUastBindingContextProviderService().getTypeMapper(target)
        }
    }

    private fun appendParameterType(builder: StringBuilder, typeReference: KtTypeReference?, bindingContext: BindingContext, typeMapper: KotlinTypeMapper?) {
        appendKotlinType(builder, bindingContext.get(BindingContext.TYPE, typeReference), typeMapper)
    }

    private fun appendKotlinType(builder: StringBuilder, kotlinType: KotlinType?, typeMapper: KotlinTypeMapper?) {
        if (kotlinType != null && typeMapper != null) {
            // mapType gives the JVM type, whose descriptor is text such as "I" for Int or
            // "Ljava/lang/String;" for String.
            builder.append(typeMapper.mapType(kotlinType).descriptor)
        } else {
            builder.append("<unresolved>")
        }
    }

    private fun parameterTypeReference(ktParameter: KtParameter): KtTypeReference? {
        // A parameter without its own type falls back to the enclosing property's type, so a
        // setter written as set(value) on an Int property maps to "I".
        return ktParameter.typeReference ?: PsiTreeUtil.getParentOfType(ktParameter, KtProperty::class.java)?.typeReference
    }

    /**
     * Keys "<clinit>()" in the class named for the file's first top-level declaration that is not
     * a class or object.
     */
    internal class PackageInitializerKey(element: KtPackageDirective): KotlinMemberKey<KtPackageDirective>(element) {
        override fun keyMatches(methodNameAndSignatureKey: String) = methodNameAndSignatureKey == "<clinit>()"
        override fun jvmKey(): String? = packageInitializerKey(element)

        private fun packageInitializerKey(packageDirective: KtPackageDirective): String? {
            // Only direct children of the file are scanned. A file holding nothing but classes and
            // objects yields null.
            val firstDeclaration = PsiTreeUtil.getChildrenOfType(packageDirective.containingKtFile, KtDeclaration::class.java)
                    ?.firstOrNull { it !is KtClassOrObject }
            return firstDeclaration?.let { classNameOf(it) }?.let { "$it.<clinit>()" }
        }
    }

    internal class ObjectKey(element: KtObjectDeclaration): KotlinMemberKey<KtObjectDeclaration>(element) {
        /**
         * For object literals only the "<init>" prefix is checked, so any constructor signature
         * matches. Named objects match only "<clinit>()".
         */
        override fun keyMatches(methodNameAndSignatureKey: String) = if (element.isObjectLiteral()) methodNameAndSignatureKey.startsWith("<init>") else methodNameAndSignatureKey == "<clinit>()"
        override fun jvmKey(): String? = objectKey(element)

        private fun objectKey(objectDeclaration: KtObjectDeclaration): String? {
            // The nearest enclosing KtClass at any depth, not only a direct parent, supplies both
            // the literal's constructor argument and the companion's owner.
            val containingClass = PsiTreeUtil.getParentOfType(objectDeclaration, KtClass::class.java)
            // Inside a class the literal's key is "<init>(" plus the outer class descriptor plus
            // ")". With no enclosing class it is "<init>()".
            val constructorBlock: (StringBuilder, String) -> Unit = { builder, _ ->
                builder.append("<init>(")
                containingClass?.let { classNameOf(it) }?.let { builder.appendClassDescriptor(it) }
                builder.append(")")
            }
            return when {
                objectDeclaration.isObjectLiteral() -> declarationKey(objectDeclaration, constructorBlock)
                // Only the first companion object of its class gets a key, "<clinit>()" written
                // against the containing class's name. Any other named object gets null.
                containingClass != null && objectDeclaration.isCompanion() && containingClass.companionObjects.firstOrNull() == objectDeclaration -> declarationKey(containingClass) { builder, _ ->
                    builder.append("<clinit>()")
                }
                else -> null
            }
        }
    }

    internal class LambdaKey(element: KtFunctionLiteral): KotlinMemberKey<KtFunctionLiteral>(element) {
        /**
         * Matches either shape FirstMethodSignature writes, an empty parameter list or a single
         * Object parameter.
         */
        override fun keyMatches(methodNameAndSignatureKey: String)
                = methodNameAndSignatureKey.endsWith("()") || methodNameAndSignatureKey.endsWith("(Ljava/lang/Object;)")
        override fun jvmKey(): String? = lambdaKey(element)

        /**
         * Lambdas passed to inline functions get no key. Every other lambda is keyed under the
         * class name found for the literal itself.
         */
        private fun lambdaKey(ktFunctionLiteral: KtFunctionLiteral) =
                if (isInlineCall(ktFunctionLiteral)) null else declarationKey(ktFunctionLiteral, FirstMethodSignature(ktFunctionLiteral))

        private fun isInlineCall(ktFunctionLiteral: KtFunctionLiteral): Boolean {
            val callExpression = findEnclosingCall(ktFunctionLiteral) ?: return false
            val reference = callExpression.calleeExpression as? KtReferenceExpression ?: return false
            // Partial analysis resolves the callee reference, and the resolved target decides
            // whether the call is inline.
            return InlineUtil.isInline(callExpression
                    .analyze(BodyResolveMode.PARTIAL)
                    .get(BindingContext.REFERENCE_TARGET, reference));
        }

        private fun findEnclosingCall(ktFunctionLiteral: KtFunctionLiteral) =
                (ktFunctionLiteral.parent as KtLambdaExpression)
                        .let {
                            val labeled = it.parent
                            // A label such as foo@{ } puts a KtLabeledExpression between the
                            // lambda and its argument, so the argument is looked for one level
                            // higher. Any other parent means no call is found, so the lambda is
                            // treated as not inline.
                            if (labeled is KtLabeledExpression) {
                                labeled.parent.let { it as? KtValueArgument }?.let(ArgumentCallFinder)
                            } else {
                                (it.parent as? KtValueArgument)?.let(ArgumentCallFinder)
                            }
                        }
    }

    internal class ClassInitKey(element: KtClass): KotlinMemberKey<KtClass>(element) {
        override fun keyMatches(methodNameAndSignatureKey: String) = methodNameAndSignatureKey == "<init>()"
        override fun jvmKey(): String? = classInitKey(element)
        /**
         * The signature is always "<init>()", whatever parameters the class's primary constructor
         * declares.
         */
        private fun classInitKey(ktClass: KtClass) = declarationKey(ktClass) { builder, _ ->
            builder.append("<init>()")
        }
    }

    internal class ConstructorKey(element: KtConstructor<*>): KotlinMemberKey<KtConstructor<*>>(element) {
        /**
         * Matching rebuilds the signature and compares it to the whole string, without the
         * class-name prefix that jvmKey adds.
         */
        override fun keyMatches(methodNameAndSignatureKey: String): Boolean {
            val builder = StringBuilder()
            appendConstructorSignature(builder, element)
            return builder.toString() == methodNameAndSignatureKey
        }

        override fun jvmKey(): String? = constructorKey(element)

        private fun constructorKey(constructor: KtConstructor<*>) = declarationKey(constructor) { builder, _ ->
            appendConstructorSignature(builder, constructor)
        }

        private fun appendConstructorSignature(builder: StringBuilder, constructor: KtConstructor<*>) {
            builder.append("<init>")
            // An inner class constructor takes its outer instance first, so the outer class
            // becomes the prefix. For inner class B(x: Int) inside A this gives "<init>(" + A's
            // descriptor + "I)".
            val prefix = (constructor.containingClassOrObject as? KtClass)?.let { if (it.isInner()) it.containingClassOrObject else null }?.let { classNameOf(it) }
            appendParameterTypes(builder, constructor.valueParameterList, prefix)
        }
    }

    internal class FunctionKey(element: KtNamedFunction): KotlinMemberKey<KtNamedFunction>(element) {
        override fun keyMatches(methodNameAndSignatureKey: String): Boolean {
            val builder = StringBuilder()
            appendFunctionSignature(builder, element)
            return builder.toString() == methodNameAndSignatureKey
        }

        override fun jvmKey(): String? = functionKey(element)

        private fun functionKey(function: KtNamedFunction) = declarationKey(function) { builder, _ ->
            appendFunctionSignature(builder, function)
        }

        private fun appendFunctionSignature(builder: StringBuilder, function: KtNamedFunction) {
            // Local functions are written as "invoke". For fun String.f(n: Int) the receiver comes
            // first, giving "f(Ljava/lang/String;I)".
            builder.append(if (function.isLocal) "invoke" else function.name)
            appendParameterTypes(builder, function.valueParameterList, extensionReceiver = function.receiverTypeReference)
        }
    }

    internal class AccessorKey(element: KtPropertyAccessor): KotlinMemberKey<KtPropertyAccessor>(element) {
        override fun keyMatches(methodNameAndSignatureKey: String): Boolean {
            val builder = StringBuilder()
            appendAccessorSignature(builder, element)
            return builder.toString() == methodNameAndSignatureKey
        }

        override fun jvmKey(): String? = accessorKey(element)

        private fun accessorKey(accessor: KtPropertyAccessor) = declarationKey(accessor) { builder, _ ->
            appendAccessorSignature(builder, accessor)
        }

        private fun appendAccessorSignature(builder: StringBuilder, accessor: KtPropertyAccessor) {
            // For a property named count the getter gives "getCount()", and a setter on an Int
            // property gives "setCount(I)" through the parameter's fallback to the property type.
            builder.append(if (accessor.isGetter) "get" else "set").append(accessor.property.name?.capitalize())
            appendParameterTypes(builder, accessor.parameterList)
        }
    }
}
