// Stands in for IntelliJ's com.intellij.openapi.editor.VisualPosition: a line and column on screen.
package com.intellij.openapi.editor;

public class VisualPosition {
    public final int line;
    public final int column;

    public VisualPosition(int line, int column) {
        this.line = line;
        this.column = column;
    }
}
