// Stands in for IntelliJ's com.intellij.openapi.fileEditor.FileEditorStateLevel.
package com.intellij.openapi.fileEditor;

public enum FileEditorStateLevel {
    FULL, UNDO, NAVIGATION
}
