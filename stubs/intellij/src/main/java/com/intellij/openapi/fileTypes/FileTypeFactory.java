// Stands in for IntelliJ's com.intellij.openapi.fileTypes.FileTypeFactory.
package com.intellij.openapi.fileTypes;

public abstract class FileTypeFactory {
    public abstract void createFileTypes(FileTypeConsumer consumer);
}
