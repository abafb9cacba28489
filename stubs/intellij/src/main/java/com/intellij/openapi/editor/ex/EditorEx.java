// Stands in for IntelliJ's com.intellij.openapi.editor.ex.EditorEx.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface EditorEx extends Editor {
    void reinitSettings();
}
