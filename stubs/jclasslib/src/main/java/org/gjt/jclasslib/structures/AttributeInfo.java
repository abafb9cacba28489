// Stands in for jclasslib's AttributeInfo: the base of the attributes a class file structure holds.
package org.gjt.jclasslib.structures;

public abstract class AttributeInfo extends AbstractStructureWithAttributes {
}
