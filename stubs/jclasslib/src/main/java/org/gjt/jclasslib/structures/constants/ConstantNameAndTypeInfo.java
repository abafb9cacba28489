// Stands in for jclasslib's ConstantNameAndTypeInfo: a CONSTANT_NameAndType entry.
package org.gjt.jclasslib.structures.constants;

import org.gjt.jclasslib.structures.Constant;

public class ConstantNameAndTypeInfo extends Constant {

    private final String name;
    private final String descriptor;

    /**
     * Stores both strings; jclasslib's entry holds constant pool indices and resolves them.
     */
    public ConstantNameAndTypeInfo(String name, String descriptor) {
        this.name = name;
        this.descriptor = descriptor;
    }

    public String getName() {
        return name;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
