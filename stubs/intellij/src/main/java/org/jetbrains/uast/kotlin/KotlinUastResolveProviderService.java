// Stands in for the Kotlin IDE plug-in's org.jetbrains.uast.kotlin.KotlinUastResolveProviderService.
package org.jetbrains.uast.kotlin;

import org.jetbrains.kotlin.codegen.state.KotlinTypeMapper;
import org.jetbrains.kotlin.psi.KtElement;

/** A project service that gives the type mapper for a Kotlin element. */
public interface KotlinUastResolveProviderService {
    KotlinTypeMapper getTypeMapper(KtElement element);
}
