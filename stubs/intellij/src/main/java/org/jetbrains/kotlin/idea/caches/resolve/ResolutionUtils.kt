// Stands in for the Kotlin IDE plug-in's org.jetbrains.kotlin.idea.caches.resolve.ResolutionUtils (analyze).
@file:JvmName("ResolutionUtils")

package org.jetbrains.kotlin.idea.caches.resolve

import org.jetbrains.kotlin.asJava.LightClassGenerationSupport
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.resolve.BindingContext
import org.jetbrains.kotlin.resolve.lazy.BodyResolveMode

/** The binding context of the project's analysis, which holds the element's resolved bodies. */
fun KtElement.analyze(bodyResolveMode: BodyResolveMode = BodyResolveMode.FULL): BindingContext =
    LightClassGenerationSupport.getInstance(project).analyze(this)
