// Stands in for the Kotlin IDE plug-in's org.jetbrains.kotlin.resolve.lazy.BodyResolveMode.
package org.jetbrains.kotlin.resolve.lazy;

/** How much of a body to resolve; the analysis here always holds the whole project's bodies. */
public enum BodyResolveMode {
    FULL,
    PARTIAL
}
