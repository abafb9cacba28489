/*
 * Maps Kotlin PSI elements to the matching `DeclarationNameProvider` wrapper and checks whether
 * the installed Kotlin plugin is at least a given version. `wrapKtElement` picks the wrapper by
 * element type. `isAtLeastKotlinPlugin` splits the plugin's version string on dots and compares
 * major, minor and patch in that order. `isAtLeastKotlinPlugin1260` runs that check for 1.2.60
 * once, on first access, and caches the result.
 */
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

internal val isAtLeastKotlinPlugin1260 by lazy { isAtLeastKotlinPlugin(1, 2, 60) }

fun PsiElement.wrapKtElement(): PsiWrapper {
    // The first matching branch wins; any element type not listed yields `EmptyPsiWrapper`.
    return when (this) {
        is KtPackageDirective -> DeclarationNameProvider.PackageInitializerTarget(this)
        is KtObjectDeclaration -> DeclarationNameProvider.ObjectTarget(this)
        is KtFunctionLiteral -> DeclarationNameProvider.LambdaTarget(this)
        is KtClass -> DeclarationNameProvider.ClassTarget(this)
        is KtConstructor<*> -> DeclarationNameProvider.ConstructorTarget(this)
        is KtNamedFunction -> DeclarationNameProvider.FunctionTarget(this)
        is KtPropertyAccessor -> DeclarationNameProvider.AccessorTarget(this)
        else -> EmptyPsiWrapper
    }
}

/**
 * Checks if the installed Kotlin plugin has at least the given version.
 * Returns `true` if the plugin is not found.
 */
fun isAtLeastKotlinPlugin(major: Int, minor: Int, patch: Int): Boolean {
    fun List<String>.parseVersionPart(index: Int): Int {
        return if (index >= size) {
            0
        } else {
            // A missing part counts as 0, and any suffix after '-' is dropped, so "60-release"
            // gives 60; a part that is still not a number makes `toInt` throw
            // `NumberFormatException`.
            this[index].substringBefore("-").toInt()
        }
    }

    val plugin = PluginManager.getPlugin(PluginId.getId("org.jetbrains.kotlin"))
    // If the plugin or its version is absent, the `?: true` branch makes the check pass.
    return plugin?.version?.split('.')?.let {
        val pluginMajor = it.parseVersionPart(0)
        val pluginMinor = it.parseVersionPart(1)
        val pluginPatch = it.parseVersionPart(2)
        // The first differing part decides; for example, "1.3.11" against 1.2.60 gives true
        // because 3 > 2, while "1.2.50" gives false because 50 < 60.
        when {
            pluginMajor != major -> pluginMajor > major
            pluginMinor != minor -> pluginMinor > minor
            else -> pluginPatch >= patch
        }
    } ?: true
}
