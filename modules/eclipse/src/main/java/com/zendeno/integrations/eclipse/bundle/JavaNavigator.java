/*
 * Finds a Java type, and optionally one of its methods, from a navigation command and opens it in
 * a Java editor. navigateTo resolves the type through findType, which searches the configured
 * projects, then the projects they require, then every Java project in the workspace. If a method
 * name is given, methods are matched first by name plus parameter types and then by name alone.
 * Parameter types are compared through toSignatureKey so qualified and unqualified spellings
 * agree. The chosen element goes to revealElement, which opens it later on the UI thread.
 */
package com.zendeno.integrations.eclipse.bundle;

import com.zendeno.integrations.commands.NavigationCommand;
import com.zendeno.integrations.eclipse.EclipsePlugin;
import com.zendeno.integrations.handlers.NavigationHandler;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.IEditorPart;

public class JavaNavigator implements NavigationHandler {
    /**
     * Projects that findType searches first; null entries are skipped. An empty array, as the
     * other sessions pass, sends lookup straight to the workspace-wide pass.
     */
    private IJavaProject projects[];

    public JavaNavigator(IJavaProject projects[]) {
        this.projects = projects;
    }

    @Override
    public boolean navigateTo(NavigationCommand command) {
        try {
            IType type = findType(command);
            if (type == null)
                return false;
            // Starts as the type, so the type itself is revealed when no method name is given or
            // no method matches.
            Object obj = type;
            if (command.getMethodName() != null) {
                // An empty signature has no parameter types; only the name match below applies.
                String methodParameterSignatures[] = command.getMethodSignature().length() != 0 ? Signature.getParameterTypes(command.getMethodSignature()) : null;
                IMethod method = null;
                IMethod methods[] = type.getMethods();
                int methodCount = methods.length;
                // Exact pass: a candidate must match by name and have the same parameter count
                // with equal keys in order. Only this pass tells overloads apart.
                for (int index = 0; index < methodCount; index++) {
                    IMethod candidate = methods[index];
                    if (methodParameterSignatures != null && matchesMethod(command, type, candidate) && signaturesMatch(candidate.getParameterTypes(), methodParameterSignatures)) {
                        method = candidate;
                        break;
                    }
                }
                // no exact signature match: fall back to the first method with a matching name
                if (method == null) {
                    int fallbackCount = methods.length;
                    for (int fallbackIndex = 0; fallbackIndex < fallbackCount; fallbackIndex++) {
                        IMethod candidate = methods[fallbackIndex];
                        if (matchesMethod(command, type, candidate)) {
                            method = candidate;
                            break;
                        }
                    }
                }
                if (method != null) {
                    obj = method;
                }
            }
            // revealElement only queues the editor work, so true means the element was found, not
            // that the editor has opened.
            revealElement((IJavaElement) obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return false;
    }

    protected boolean matchesMethod(NavigationCommand command, IType type, IMethod method) {
        // A name equal to the command's method name matches. The constructor name <init> instead
        // matches methods named after the type, which is how the Java model names constructors.
        return method.getElementName().equals(command.getMethodName()) || "<init>".equals(command.getMethodName()) && method.getElementName().equals(type.getElementName());
    }

    private IType findType(NavigationCommand command) throws JavaModelException {
        String packageName = command.getPackageName();
        String className = command.getClassName();
        // An empty package name means the default package, so no leading dot is added.
        String clsName = packageName.length() != 0 ? packageName + "." + className : className;
        // strip anonymous class suffixes such as $1
        int pos = clsName.lastIndexOf('$');
        if (pos > -1 && pos + 1 < clsName.length() && Character.isDigit(clsName.charAt(pos + 1)))
            clsName = clsName.substring(0, pos);
        // Remaining member-class separators become dots, e.g. a.Outer$Inner becomes a.Outer.Inner,
        // the dotted form IJavaProject.findType takes for nested types.
        clsName = clsName.replace('$', '.');
        int projectCount = projects.length;
        // First pass: the session's own projects in array order; the first hit wins.
        for (int index = 0; index < projectCount; index++) {
            IJavaProject javaProject = projects[index];
            if (javaProject != null) {
                IType type = javaProject.findType(clsName);
                if (type != null) {
                    return type;
                }
            }
        }

        // Second pass: projects each session project lists as required, resolved by name through
        // the workspace Java model.
        IJavaModel model = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
        int requiringCount = projects.length;
        for (int requiringIndex = 0; requiringIndex < requiringCount; requiringIndex++) {
            IJavaProject requiringProject = projects[requiringIndex];
            if (requiringProject != null) {
                String requiredProjectNames[] = requiringProject.getRequiredProjectNames();
                if (requiredProjectNames != null) {
                    int requiredCount = requiredProjectNames.length;
                    for (int requiredIndex = 0; requiredIndex < requiredCount; requiredIndex++) {
                        String projectName = requiredProjectNames[requiredIndex];
                        IJavaProject requiredProject = model.getJavaProject(projectName);
                        IType requiredType = requiredProject.findType(clsName);
                        if (requiredType != null)
                            return requiredType;
                    }

                }
            }
        }
        // Last pass: every Java project in the workspace, so sessions built with no projects still
        // find types anywhere.
        IJavaProject workspaceProjects[] = model.getJavaProjects();
        int workspaceCount = workspaceProjects.length;
        for (int workspaceIndex = 0; workspaceIndex < workspaceCount; workspaceIndex++) {
            IJavaProject project = workspaceProjects[workspaceIndex];
            IType workspaceType = project.findType(clsName);
            if (workspaceType != null) {
                return workspaceType;
            }
        }

        return null;
    }

    private boolean signaturesMatch(String typeParameterSignatures[], String methodParameterSignatures[]) {
        // Parameters are compared by position; different counts never match.
        if (typeParameterSignatures.length != methodParameterSignatures.length)
            return false;
        for (int i = 0; i < typeParameterSignatures.length; i++)
            if (!toSignatureKey(typeParameterSignatures[i]).equals(toSignatureKey(methodParameterSignatures[i])))
                return false;

        return true;
    }

    /**
     * Reduces a parameter type signature to a comparable key, so signatures from the command and
     * from the Java model agree whether written qualified or unqualified. Slashes become dots,
     * type arguments are erased, and a class type keeps only its simple name behind a Q, so
     * Ljava/lang/String; and QString; give the same key. Base types and other kinds are returned
     * unchanged apart from the slash replacement.
     */
    private String toSignatureKey(String signature) {
        signature = signature.replace('/', '.');
        int arrayCount = Signature.getArrayCount(signature);
        String elementType = Signature.getElementType(signature);
        if (Signature.getTypeSignatureKind(elementType) != Signature.BASE_TYPE_SIGNATURE) {
            String erasure = Signature.getTypeErasure(elementType);
            if ((erasure.startsWith("Q") || erasure.startsWith("L")) && erasure.endsWith(";")) {
                String simpleName = Signature.getSimpleName(erasure.substring(1));
                int idx = simpleName.lastIndexOf('$');
                // Only the part after the last $ is kept, so Outer$Inner compares equal to Inner;
                // a trailing $ is left in place.
                if (idx > -1 && idx < simpleName.length() - 1)
                    simpleName = simpleName.substring(idx + 1);
                String key = "Q" + simpleName;
                // One [ is put back per array dimension, because getElementType removed them; a
                // two-dimensional array gets [[ in front of the class key.
                for (int i = 0; i < arrayCount; i++)
                    key = "[" + key;
                return key;
            }
        }
        return signature;
    }

    private void revealElement(final IJavaElement element) {
        // Editor calls must run on the UI thread. asyncExec queues the work there and returns at
        // once, so failures inside are printed and never reach navigateTo.
        EclipsePlugin.getDefault().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    IEditorPart ed = JavaUI.openInEditor(element);
                    JavaUI.revealInEditor(ed, element);
                    EclipsePlugin.getDefault().showMainWindow();
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        });
    }

}
