// Stands in for IntelliJ's com.intellij.openapi.editor.Editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import java.awt.Point;
import javax.swing.JComponent;

public interface Editor {
    Document getDocument();

    Project getProject();

    CaretModel getCaretModel();

    JComponent getContentComponent();

    Point visualPositionToXY(VisualPosition position);

    int getLineHeight();
}
