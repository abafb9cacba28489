// Stands in for jclasslib's MethodInfo: one method of a class file.
package org.gjt.jclasslib.structures;

public class MethodInfo extends AbstractStructureWithAttributes {

    private final String name;
    private final String descriptor;
    private final int accessFlags;

    /**
     * Stores the name and descriptor as strings; jclasslib resolves them from constant pool
     * indices.
     */
    MethodInfo(String name, String descriptor, int accessFlags) {
        this.name = name;
        this.descriptor = descriptor;
        this.accessFlags = accessFlags;
    }

    public String getName() {
        return name;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public int getAccessFlags() {
        return accessFlags;
    }
}
