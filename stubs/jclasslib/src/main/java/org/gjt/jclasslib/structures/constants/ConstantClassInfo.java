// Stands in for jclasslib's ConstantClassInfo: a CONSTANT_Class entry.
package org.gjt.jclasslib.structures.constants;

import org.gjt.jclasslib.structures.Constant;

public class ConstantClassInfo extends Constant {

    private final String name;

    public ConstantClassInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
