// Stands in for IntelliJ's com.intellij.openapi.editor.CaretModel.
package com.intellij.openapi.editor;

public interface CaretModel {
    int getOffset();

    void moveToOffset(int offset);

    VisualPosition getVisualPosition();
}
