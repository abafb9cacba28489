// Stands in for the Kotlin IDE plug-in's org.jetbrains.kotlin.idea.debugger.evaluate.KotlinDebuggerCaches.
package org.jetbrains.kotlin.idea.debugger.evaluate;

import com.intellij.psi.PsiElement;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.jetbrains.kotlin.asJava.LightClassGenerationSupport;
import org.jetbrains.kotlin.cli.jvm.compiler.CliLightClassGenerationSupport;
import org.jetbrains.kotlin.cli.jvm.compiler.CliTraceHolder;
import org.jetbrains.kotlin.codegen.ClassBuilderFactories;
import org.jetbrains.kotlin.codegen.state.GenerationState;
import org.jetbrains.kotlin.codegen.state.KotlinTypeMapper;
import org.jetbrains.kotlin.config.CompilerConfiguration;
import org.jetbrains.kotlin.psi.KtFile;

/**
 * A type mapper per Kotlin file, over the project's analysis (the one its light classes use); the codegen
 * pass over the file records the JVM names of its lambdas and anonymous classes.
 */
public final class KotlinDebuggerCaches {
    private static final Map<KtFile, KotlinTypeMapper> TYPE_MAPPERS = new WeakHashMap<>();

    private KotlinDebuggerCaches() {
    }

    public static synchronized KotlinTypeMapper getOrCreateTypeMapper(PsiElement element) {
        KtFile file = (KtFile) element.getContainingFile();
        return TYPE_MAPPERS.computeIfAbsent(file, KotlinDebuggerCaches::createTypeMapper);
    }

    private static KotlinTypeMapper createTypeMapper(KtFile file) {
        CliTraceHolder analysis = ((CliLightClassGenerationSupport) LightClassGenerationSupport.getInstance(file.getProject())).getTraceHolder();
        GenerationState state = new GenerationState.Builder(file.getProject(), ClassBuilderFactories.THROW_EXCEPTION,
                analysis.getModule(), analysis.getBindingContext(), List.of(file), CompilerConfiguration.EMPTY).build();
        state.beforeCompile();
        state.oldBEInitTrace(List.of(file));
        return state.getTypeMapper();
    }
}
