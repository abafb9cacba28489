// Stands in for the Kotlin IDE plug-in's org.jetbrains.uast.kotlin.internal.IdeaKotlinUastBindingContextProviderService.
package org.jetbrains.uast.kotlin.internal;

import org.jetbrains.kotlin.codegen.state.KotlinTypeMapper;
import org.jetbrains.kotlin.idea.debugger.evaluate.KotlinDebuggerCaches;
import org.jetbrains.kotlin.psi.KtElement;
import org.jetbrains.uast.kotlin.KotlinUastResolveProviderService;

/** The type mapper of the element's file; also what the project registers as its KotlinUastResolveProviderService. */
public class IdeaKotlinUastBindingContextProviderService implements KotlinUastResolveProviderService {
    @Override
    public KotlinTypeMapper getTypeMapper(KtElement element) {
        return KotlinDebuggerCaches.getOrCreateTypeMapper(element);
    }
}
