// Stands in for jclasslib's LineNumberTableAttribute: the line numbers of a Code attribute.
package org.gjt.jclasslib.structures.attributes;

import org.gjt.jclasslib.structures.AttributeInfo;

public class LineNumberTableAttribute extends AttributeInfo {

    private final LineNumberTableEntry[] lineNumberTable;

    public LineNumberTableAttribute(LineNumberTableEntry[] lineNumberTable) {
        this.lineNumberTable = lineNumberTable;
    }

    public LineNumberTableEntry[] getLineNumberTable() {
        return lineNumberTable;
    }
}
