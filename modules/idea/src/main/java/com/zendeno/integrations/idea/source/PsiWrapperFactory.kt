package com.zendeno.integrations.idea.source

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.extensions.PluginId
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtConstructor
import org.jetbrains.kotlin.psi.KtFunctionLiteral
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtPackageDirective
import org.jetbrains.kotlin.psi.KtPropertyAccessor

/**
 * Wraps a PSI element in the matching [KeyCalculator] for Kotlin declarations, or
 * [NullKeyMatcher] for any other element.
 */
internal fun PsiElement.toWrapper(): KeyCalculator = when (this) {
    is KtPackageDirective -> KotlinMemberKey.PackageInitializerKey(this)
    is KtObjectDeclaration -> KotlinMemberKey.ObjectKey(this)
    is KtFunctionLiteral -> KotlinMemberKey.LambdaKey(this)
    is KtClass -> KotlinMemberKey.ClassInitKey(this)
    is KtConstructor<*> -> KotlinMemberKey.ConstructorKey(this)
    is KtNamedFunction -> KotlinMemberKey.FunctionKey(this)
    is KtPropertyAccessor -> KotlinMemberKey.AccessorKey(this)
    else -> NullKeyMatcher
}

/**
 * Computed once on first use: whether the installed Kotlin plugin is at least 1.2.60, from which on
 * KotlinUastResolveProviderService gives the type mapper. A missing plugin counts as new enough.
 */
internal val isAtLeastKotlinPlugin1260 by lazy {
    val version = PluginManager.getPlugin(PluginId.getId("org.jetbrains.kotlin"))?.version ?: return@lazy true
    // A suffix after '-' is dropped, so "60-release" reads as 60, and a missing part counts as 0.
    val parts = version.split('.').map { it.substringBefore("-").toInt() } + listOf(0, 0, 0)
    compareValuesBy(parts, listOf(1, 2, 60), { it[0] }, { it[1] }, { it[2] }) >= 0
}
