// Stands in for IntelliJ's com.intellij.openapi.fileTypes.FileTypeConsumer.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
    void consume(FileType fileType, String extensions);
}
