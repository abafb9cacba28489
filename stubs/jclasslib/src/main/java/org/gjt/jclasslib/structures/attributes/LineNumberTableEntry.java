// Stands in for jclasslib's LineNumberTableEntry: one row of a LineNumberTable attribute.
package org.gjt.jclasslib.structures.attributes;

public class LineNumberTableEntry {

    private final int lineNumber;

    public LineNumberTableEntry(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
