// Stands in for IntelliJ's com.intellij.debugger.engine.JVMName.
package com.intellij.debugger.engine;

/** A JVM name or signature computed from PSI; the debug process is not needed for source-only names. */
public interface JVMName {
    String getDisplayName(Object debugProcess);
}
