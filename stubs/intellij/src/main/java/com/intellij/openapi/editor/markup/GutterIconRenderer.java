// Stands in for IntelliJ's com.intellij.openapi.editor.markup.GutterIconRenderer.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
    public enum Alignment { LEFT, RIGHT, CENTER }
}
