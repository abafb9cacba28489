// Stands in for IntelliJ's com.intellij.debugger.engine.JVMNameUtil.
package com.intellij.debugger.engine;

import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.ClassUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.TypeConversionUtil;

/** JVM names and method descriptors worked out from Java PSI. */
public final class JVMNameUtil {
    private JVMNameUtil() {
    }

    public static String getJVMMethodName(PsiMethod method) {
        return method.isConstructor() ? "<init>" : method.getName();
    }

    /** The method descriptor; a constructor of an inner (non-static) class takes its outer instance first. */
    public static JVMName getJVMSignature(PsiMethod method) {
        StringBuilder builder = new StringBuilder("(");
        PsiClass containingClass = method.getContainingClass();
        if (method.isConstructor() && containingClass != null && containingClass.getContainingClass() != null
                && !containingClass.hasModifierProperty(PsiModifier.STATIC) && !containingClass.isInterface()) {
            builder.append('L').append(vmName(containingClass.getContainingClass()).replace('.', '/')).append(';');
        }
        for (PsiParameter parameter : method.getParameterList().getParameters()) {
            appendType(builder, parameter.getType());
        }
        builder.append(')');
        if (method.isConstructor()) {
            builder.append('V');
        } else {
            appendType(builder, method.getReturnType());
        }
        String signature = builder.toString();
        return new JVMRawText(signature);
    }

    /** The binary name, e.g. "a.Outer$Inner" or "a.Outer$1" for an anonymous class; null for a local class. */
    public static String getClassVMName(PsiClass psiClass) {
        if (psiClass instanceof PsiAnonymousClass) {
            PsiClass parent = PsiTreeUtil.getParentOfType(psiClass, PsiClass.class);
            String parentName = parent == null ? null : getClassVMName(parent);
            return parentName == null ? null : parentName + "$" + anonymousIndex(parent, (PsiAnonymousClass) psiClass);
        }
        return ClassUtil.getJVMClassName(psiClass);
    }

    public static JVMName getJVMQualifiedName(PsiClass psiClass) {
        // IntelliJ names a local or anonymous class through the debug process at run time; here
        // the name is always raw text from the source: an anonymous class gets its source-order
        // index, and a local class gets its qualified or simple name, which need not be its binary
        // name.
        String name = vmName(psiClass);
        return new JVMRawText(name);
    }

    private static String vmName(PsiClass psiClass) {
        String name = getClassVMName(psiClass);
        return name != null ? name : String.valueOf(psiClass.getQualifiedName() != null ? psiClass.getQualifiedName() : psiClass.getName());
    }

    private static int anonymousIndex(PsiClass parent, PsiAnonymousClass anonymousClass) {
        int index = 0;
        for (PsiAnonymousClass candidate : PsiTreeUtil.findChildrenOfType(parent, PsiAnonymousClass.class)) {
            if (PsiTreeUtil.getParentOfType(candidate, PsiClass.class) == parent) {
                index++;
                if (candidate == anonymousClass) {
                    return index;
                }
            }
        }
        return index;
    }

    private static void appendType(StringBuilder builder, PsiType type) {
        PsiType erased = TypeConversionUtil.erasure(type);
        if (erased instanceof PsiPrimitiveType) {
            builder.append(primitiveDescriptor(erased.getCanonicalText()));
        } else if (erased instanceof PsiArrayType) {
            builder.append('[');
            appendType(builder, ((PsiArrayType) erased).getComponentType());
        } else {
            PsiClass psiClass = erased instanceof PsiClassType ? ((PsiClassType) erased).resolve() : null;
            String name = psiClass != null ? vmName(psiClass) : erased.getCanonicalText();
            builder.append('L').append(name.replace('.', '/')).append(';');
        }
    }

    private static char primitiveDescriptor(String name) {
        switch (name) {
            case "boolean": return 'Z';
            case "byte": return 'B';
            case "char": return 'C';
            case "short": return 'S';
            case "int": return 'I';
            case "long": return 'J';
            case "float": return 'F';
            case "double": return 'D';
            default: return 'V';
        }
    }

    /** A name known from the source, shown as it is. */
    public static class JVMRawText implements JVMName {
        private final String text;

        public JVMRawText(String text) {
            this.text = text;
        }

        /**
         * IntelliJ's JVMName.getDisplayName takes a DebugProcessImpl and may throw
         * EvaluateException; here it takes any object and throws nothing.
         */
        @Override
        public String getDisplayName(Object debugProcess) {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
