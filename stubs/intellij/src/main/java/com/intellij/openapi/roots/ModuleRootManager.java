// Stands in for IntelliJ's com.intellij.openapi.roots.ModuleRootManager: a module's roots; its SDK is kept on the module under SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;

public class ModuleRootManager {
    public static final Key<Sdk> SDK = Key.create("zendeno.moduleSdk");
    private final Module module;

    private ModuleRootManager(Module module) {
        this.module = module;
    }

    public static ModuleRootManager getInstance(Module module) {
        return new ModuleRootManager(module);
    }

    public Sdk getSdk() {
        return module.getUserData(SDK);
    }
}
