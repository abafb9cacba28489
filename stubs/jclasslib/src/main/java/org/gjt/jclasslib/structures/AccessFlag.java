// Stands in for jclasslib's AccessFlag: the access flags of a class file member.
package org.gjt.jclasslib.structures;

import org.objectweb.asm.Opcodes;

public enum AccessFlag {
    SYNTHETIC(Opcodes.ACC_SYNTHETIC),
    BRIDGE(Opcodes.ACC_BRIDGE);

    private final int flag;

    AccessFlag(int flag) {
        this.flag = flag;
    }

    public boolean isSet(int accessFlags) {
        return (accessFlags & flag) != 0;
    }
}
