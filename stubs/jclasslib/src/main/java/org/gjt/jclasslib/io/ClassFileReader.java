// Stands in for jclasslib's ClassFileReader: reads a class file from disk.
package org.gjt.jclasslib.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.gjt.jclasslib.structures.ClassFile;

public class ClassFileReader {

    public static ClassFile readFromFile(File file) throws IOException {
        return new ClassFile(Files.readAllBytes(file.toPath()));
    }
}
