// Stands in for IntelliJ's com.intellij.openapi.components.PersistentStateComponent.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);

    default void noStateLoaded() {
    }
}
