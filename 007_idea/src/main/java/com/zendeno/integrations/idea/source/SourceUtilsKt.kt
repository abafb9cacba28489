/*
 * Chooses a KeyCalculator for a PSI element by its Kotlin PSI type, and checks whether the
 * installed Kotlin plugin version is at least 1.2.60.
 */
package com.zendeno.integrations.idea.source

import com.intellij.psi.PsiElement
import com.zendeno.integrations.idea.actions.PluginUtil
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtConstructor
import org.jetbrains.kotlin.psi.KtFunctionLiteral
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtPackageDirective
import org.jetbrains.kotlin.psi.KtPropertyAccessor

/**
 * The lazy value is computed once, on the first isSupportedVersion call, and cached afterwards.
 */
private val supportedVersion = lazy { isVersionAtLeast(1, 2, 60) }

fun PsiElement.getKeyCalculator(): KeyCalculator {
    // The first matching branch wins, and any other element gets NullMethodKeyMatcher.
    return when (this) {
        is KtPackageDirective -> MethodKeyBuilder.PackageInitializerKeyBuilder(this)
        is KtObjectDeclaration -> MethodKeyBuilder.ObjectKeyBuilder(this)
        is KtFunctionLiteral -> MethodKeyBuilder.LambdaKeyBuilder(this)
        is KtClass -> MethodKeyBuilder.ClassKeyBuilder(this)
        is KtConstructor<*> -> MethodKeyBuilder.ConstructorKeyBuilder(this)
        is KtNamedFunction -> MethodKeyBuilder.FunctionKeyBuilder(this)
        is KtPropertyAccessor -> MethodKeyBuilder.AccessorKeyBuilder(this)
        else -> NullMethodKeyMatcher
    }
}

fun isSupportedVersion(): Boolean {
    return supportedVersion.value
}

/**
 * Components are compared in order, and the first one that differs decides the result.
 */
fun isVersionAtLeast(major: Int, minor: Int, micro: Int): Boolean {
    fun List<String>.getVersion(index: Int): Int {
        return if (index < size) {
            // The text after '-' is dropped, so for "1.3.50-release-1" the split parts give 1, 3
            // and 50.
            this[index].substringBefore("-").toInt()
        } else {
            // A missing component counts as 0, so "1.3" reads as 1.3.0.
            0
        }
    }

    // When the plugin version can't be found, the result is true.
    val kotlinPluginVersion = PluginUtil.getKotlinPluginVersion() ?: return true
    val versionComponents = kotlinPluginVersion.split('.')
    val actualMajor = versionComponents.getVersion(0)
    if (actualMajor != major) return actualMajor > major
    val actualMinor = versionComponents.getVersion(1)
    // For 1.3.0 checked against 1.2.60, the majors are equal and minor 3 > 2, so the result is
    // true without reading the micro part.
    if (actualMinor != minor) return actualMinor > minor
    return versionComponents.getVersion(2) >= micro
}
