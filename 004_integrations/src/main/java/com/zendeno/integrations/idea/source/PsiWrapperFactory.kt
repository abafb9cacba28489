package com.zendeno.integrations.idea.source

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtConstructor
import org.jetbrains.kotlin.psi.KtFunctionLiteral
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtPackageDirective
import org.jetbrains.kotlin.psi.KtPropertyAccessor

/**
 * Wraps a PSI element in the matching [MemberKeyProvider] for Kotlin declarations, or
 * [NullKeyMatcher] for any other element.
 */
internal fun PsiElement.toWrapper(): MemberKeyProvider = when (this) {
    is KtPackageDirective -> KotlinMemberKey.PackageInitializerKey(this)
    is KtObjectDeclaration -> KotlinMemberKey.ObjectKey(this)
    is KtFunctionLiteral -> KotlinMemberKey.LambdaKey(this)
    is KtClass -> KotlinMemberKey.ClassInitKey(this)
    is KtConstructor<*> -> KotlinMemberKey.ConstructorKey(this)
    is KtNamedFunction -> KotlinMemberKey.FunctionKey(this)
    is KtPropertyAccessor -> KotlinMemberKey.AccessorKey(this)
    else -> NullKeyMatcher
}
