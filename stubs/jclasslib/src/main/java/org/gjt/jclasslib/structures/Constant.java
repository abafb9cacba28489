// Stands in for jclasslib's Constant: the base of the constant pool entries.
package org.gjt.jclasslib.structures;

public abstract class Constant {
}
