// Stands in for IntelliJ's com.intellij.openapi.editor.impl.EditorImpl: a document's text in a text area with a caret.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import java.awt.Font;
import java.awt.Point;
import javax.swing.JComponent;
import javax.swing.JTextArea;

public class EditorImpl implements EditorEx {
    private final Document document;
    private final Project project;
    private final JTextArea component;
    private int offset;

    public EditorImpl(Document document, Project project) {
        this.document = document;
        this.project = project;
        // Takes a copy of the text, so edits to the document reach the view only through
        // reinitSettings.
        component = new JTextArea(document.getText());
        component.setEditable(false);
        component.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    }

    public Document getDocument() {
        return document;
    }

    public Project getProject() {
        return project;
    }

    public CaretModel getCaretModel() {
        return new CaretModel() {
            public int getOffset() {
                return offset;
            }

            public void moveToOffset(int newOffset) {
                offset = Math.max(0, Math.min(newOffset, document.getTextLength()));
                component.setCaretPosition(Math.min(offset, component.getDocument().getLength()));
            }

            public VisualPosition getVisualPosition() {
                int line = document.getLineNumber(offset);
                return new VisualPosition(line, offset - document.getLineStartOffset(line));
            }
        };
    }

    public JComponent getContentComponent() {
        return component;
    }

    public Point visualPositionToXY(VisualPosition position) {
        return new Point(position.column * component.getFontMetrics(component.getFont()).charWidth('m'), position.line * getLineHeight());
    }

    public int getLineHeight() {
        return component.getFontMetrics(component.getFont()).getHeight();
    }

    /**
     * Takes the document's text again.
     */
    public void reinitSettings() {
        // In IntelliJ this reapplies editor settings instead, and the editor there follows its
        // document by itself.
        component.setText(document.getText());
    }
}
