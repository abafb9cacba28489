// Stands in for jclasslib's ClassFile: the parsed class file; ASM does the reading.
package org.gjt.jclasslib.structures;

import java.util.ArrayList;
import java.util.List;
import org.gjt.jclasslib.structures.attributes.CodeAttribute;
import org.gjt.jclasslib.structures.attributes.EnclosingMethodAttribute;
import org.gjt.jclasslib.structures.attributes.LineNumberTableAttribute;
import org.gjt.jclasslib.structures.attributes.LineNumberTableEntry;
import org.gjt.jclasslib.structures.constants.ConstantClassInfo;
import org.gjt.jclasslib.structures.constants.ConstantNameAndTypeInfo;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class ClassFile extends AbstractStructureWithAttributes {

    private static final int CONSTANT_CLASS = 7;
    private static final int CONSTANT_NAME_AND_TYPE = 12;

    private final ClassReader reader;
    private final char[] buffer;
    private final List<MethodInfo> methods = new ArrayList<>();

    public ClassFile(byte[] bytes) {
        reader = new ClassReader(bytes);
        buffer = new char[reader.getMaxStringLength()];
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visitOuterClass(String owner, String name, String descriptor) {
                // Both indices come from searching the constant pool for a matching entry, 0 when
                // none matches; jclasslib reads them from the attribute itself.
                attributes.add(new EnclosingMethodAttribute(findClassIndex(owner), name == null ? 0 : findNameAndTypeIndex(name, descriptor)));
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                MethodInfo method = new MethodInfo(name, descriptor, access);
                methods.add(method);
                return new MethodVisitor(Opcodes.ASM9) {
                    private final List<LineNumberTableEntry> lines = new ArrayList<>();
                    private CodeAttribute code;

                    @Override
                    public void visitCode() {
                        // This CodeAttribute holds no bytecode or stack and local sizes, which
                        // jclasslib's keeps.
                        code = new CodeAttribute();
                        method.attributes.add(code);
                    }

                    @Override
                    public void visitLineNumber(int line, Label start) {
                        // Only the line number is kept; jclasslib's entry also holds its start pc.
                        lines.add(new LineNumberTableEntry(line));
                    }

                    @Override
                    public void visitEnd() {
                        if (code != null && !lines.isEmpty()) {
                            ((AbstractStructureWithAttributes) code).attributes.add(new LineNumberTableAttribute(lines.toArray(new LineNumberTableEntry[0])));
                        }
                    }
                };
            }
        }, 0);
    }

    public MethodInfo[] getMethods() {
        return methods.toArray(new MethodInfo[0]);
    }

    public <T extends Constant> T getConstantPoolEntry(int index, Class<T> entryClass) {
        int offset = reader.getItem(index);
        // Only Class and NameAndType entries are decoded; other kinds throw
        // IllegalArgumentException, though jclasslib holds every kind.
        Constant constant = switch (reader.readByte(offset - 1)) {
            case CONSTANT_CLASS -> new ConstantClassInfo(reader.readUTF8(offset, buffer));
            case CONSTANT_NAME_AND_TYPE -> new ConstantNameAndTypeInfo(reader.readUTF8(offset, buffer), reader.readUTF8(offset + 2, buffer));
            default -> null;
        };
        if (!entryClass.isInstance(constant)) {
            throw new IllegalArgumentException("Constant pool entry " + index + " is not a " + entryClass.getSimpleName());
        }
        return entryClass.cast(constant);
    }

    private int findClassIndex(String name) {
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset > 0 && reader.readByte(offset - 1) == CONSTANT_CLASS && name.equals(reader.readUTF8(offset, buffer))) {
                return i;
            }
        }
        return 0;
    }

    private int findNameAndTypeIndex(String name, String descriptor) {
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset > 0 && reader.readByte(offset - 1) == CONSTANT_NAME_AND_TYPE
                    && name.equals(reader.readUTF8(offset, buffer)) && descriptor.equals(reader.readUTF8(offset + 2, buffer))) {
                return i;
            }
        }
        return 0;
    }
}
