// Stands in for jclasslib's EnclosingMethodAttribute: constant pool indices of a local class's enclosing method.
package org.gjt.jclasslib.structures.attributes;

import org.gjt.jclasslib.structures.AttributeInfo;

public class EnclosingMethodAttribute extends AttributeInfo {

    private final int classInfoIndex;
    private final int methodInfoIndex;

    public EnclosingMethodAttribute(int classInfoIndex, int methodInfoIndex) {
        this.classInfoIndex = classInfoIndex;
        this.methodInfoIndex = methodInfoIndex;
    }

    public int getClassInfoIndex() {
        return classInfoIndex;
    }

    public int getMethodInfoIndex() {
        return methodInfoIndex;
    }
}
