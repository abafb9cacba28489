// Stands in for IntelliJ's com.intellij.openapi.compiler.CompilerPaths.
package com.intellij.openapi.compiler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;

/** The compiler output folders of a module, as the IDE keeps them on the module under the keys below. */
public final class CompilerPaths {
    public static final Key<String> PRODUCTION_OUTPUT = Key.create("zendeno.productionOutput");
    public static final Key<String> TEST_OUTPUT = Key.create("zendeno.testOutput");

    private CompilerPaths() {
    }

    public static VirtualFile getModuleOutputDirectory(Module module, boolean forTestClasses) {
        String path = module.getUserData(forTestClasses ? TEST_OUTPUT : PRODUCTION_OUTPUT);
        return path == null ? null : StandardFileSystems.local().findFileByPath(path);
    }
}
