// Stands in for jclasslib's CodeAttribute: the Code attribute of a method.
package org.gjt.jclasslib.structures.attributes;

import org.gjt.jclasslib.structures.AttributeInfo;

public class CodeAttribute extends AttributeInfo {
}
