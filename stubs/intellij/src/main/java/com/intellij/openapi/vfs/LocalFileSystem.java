// Stands in for IntelliJ's com.intellij.openapi.vfs.LocalFileSystem.
package com.intellij.openapi.vfs;

import java.io.File;

/** Finds files through the "file" system of the VirtualFileManager. */
public class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    public VirtualFile findFileByIoFile(File file) {
        return VirtualFileManager.getInstance().getFileSystem(StandardFileSystems.FILE_PROTOCOL)
                .findFileByPath(file.getAbsolutePath().replace(File.separatorChar, '/'));
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        return findFileByIoFile(file);
    }
}
