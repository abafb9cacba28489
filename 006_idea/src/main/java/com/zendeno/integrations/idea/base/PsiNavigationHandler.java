/*
 * Resolves a profiler navigation request to a PSI class and member. It looks up the session by
 * request id and runs the search inside a read action. It first looks a class up by its qualified
 * name with '$' turned into dots. If that fails, it walks the name piece by piece through inner,
 * local and anonymous classes. It then searches for the member in that class and up its superclass
 * chain, matching constructors and methods by the text of their parameter types.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassInitializer;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtil;
import com.zendeno.integrations.protocol.NavigationHandler;
import com.zendeno.integrations.protocol.NavigationRequest;

import org.jetbrains.annotations.Nullable;

class PsiNavigationHandler implements NavigationHandler {

    private final SessionRegistry registry;

    PsiNavigationHandler(SessionRegistry registry) {
        this.registry = registry;
    }

    boolean isAvailable() {
        return true;
    }

    @Override
    public boolean navigateTo(NavigationRequest request) {
        BaseSessionHandler session = registry.getSession(request.getProfilingRequestId());
        // A missing session gives false; otherwise the result is whatever the read action returns.
        return session != null && runNavigation(session.getProject(), request);
    }

    private boolean runNavigation(Project project, NavigationRequest request) {
        Application application = ApplicationManager.getApplication();
        // PSI must be read under the read lock, so the search runs through runReadAction. Its
        // result is cast to Boolean and unboxed, so a null result would throw here.
        return (Boolean) application.runReadAction(new NavigationReadAction(this, project, request));
    }

    private PsiClass findClass(Project project, NavigationRequest request) {
        String className = request.getClassName();
        // StringUtil.isEmpty treats null and empty alike, so either one leaves the bare class
        // name.
        if (!StringUtil.isEmpty(request.getPackageName())) {
            className = request.getPackageName() + '.' + className;
        }
        // A binary name such as a.Outer$Inner is first tried as a.Outer.Inner, which finds
        // ordinary member classes with one project-wide lookup.
        PsiClass clazz = findClassByName(project, null, className.replace('$', '.'));
        // Only names that still hold '$' get the piece-by-piece search, which reaches local and
        // anonymous classes that have no dotted name.
        if (clazz == null && className.indexOf('$') >= 0) {
            clazz = findNestedClass(project, null, className.split("".intern()), 0);
        }

        return clazz;
    }

    @Nullable
    private PsiClass findNestedClass(Project project, PsiClass outer, String[] path, int startPathIndex) {
        boolean debug = BaseSessionHandler.debug;
        for (int pathIndex = startPathIndex; pathIndex < path.length; ++pathIndex) {
            String innerClassName = StringUtil.join(path, startPathIndex, pathIndex + 1, "".intern());
            PsiClass nestedClass = findClassByName(project, outer, innerClassName);
            if (nestedClass != null) {
                // Pieces remain, so the class found is only a candidate until the rest of the path
                // resolves inside it.
                if (pathIndex + 1 < path.length) {
                    nestedClass = findNestedClass(project, nestedClass, path, pathIndex + 1);
                }
                if (nestedClass != null) {
                    return nestedClass;
                }
            }
            if (debug) {
                break;
            }
        }
        return null;
    }

    @Nullable
    private PsiClass findClassByName(Project project, PsiClass outer, String className) {
        PsiClass clazz = null;
        if (outer == null) {
            JavaPsiFacade instance = JavaPsiFacade.getInstance(project);
            GlobalSearchScope scope = GlobalSearchScope.allScope(project);
            clazz = instance.findClass(className, scope);
        }
        else if (Character.isJavaIdentifierStart(className.charAt(0))) {
            clazz = outer.findInnerClassByName(className, false);
        }
        else if (className.matches("".intern())) {
            int localClassIndex = Integer.parseInt(className) - 1;
            clazz = findClassByIndex(outer, localClassIndex);
        }

        return clazz;
    }

    @Nullable
    private PsiClass findClassByIndex(PsiClass outer, int index) {
        @SuppressWarnings("unchecked")
        PsiElement[] anonymousAndLocalClasses = PsiTreeUtil.collectElements(outer, new LocalClassFilter(this, outer));
        // Elements are collected in tree order, and an index out of range gives null; this
        // includes -1, which comes from piece 0.
        return index >= 0 && index < anonymousAndLocalClasses.length ? (PsiClass)anonymousAndLocalClasses[index] : null;
    }

    @Nullable
    private PsiMember findMember(PsiClass clazz, NavigationRequest request) {
        PsiMember member = null;
        boolean debug = BaseSessionHandler.debug;
        while (clazz != null) {
            if (member != null || debug) {
                break;
            }
            String methodName = request.getMethodName();
            if ("".intern().equals(methodName)) {
                member = findInitializer(clazz);
            }
            else if ("".intern().equals(methodName)) {
                member = findConstructor(clazz, request.getParameterTypes());
            }
            else if (!StringUtil.isEmpty(methodName)) {
                member = findMethod(clazz, methodName, request.getParameterTypes());
            }
            clazz = clazz.getSuperClass();
            if (debug) {
                break;
            }
        }
        return member;
    }

    @Nullable
    private PsiMember findInitializer(PsiClass clazz) {
        boolean debug = BaseSessionHandler.debug;
        PsiClassInitializer[] initializers = clazz.getInitializers();
        for (PsiClassInitializer initializer : initializers) {
            if (initializer.hasModifierProperty("".intern())) {
                return initializer;
            }
            if (debug) {
                break;
            }
        }
        return null;
    }

    @Nullable
    private PsiMember findConstructor(PsiClass clazz, String[] parameterTypes) {
        boolean debug = BaseSessionHandler.debug;
        PsiMethod[] constructors = clazz.getConstructors();
        for (PsiMethod constructor : constructors) {
            PsiType[] types = constructor.getSignature(PsiSubstitutor.EMPTY).getParameterTypes();
            if (parameterTypesMatch(types, parameterTypes, PsiUtil.isInnerClass(clazz))) {
                return constructor;
            }
            if (debug) {
                break;
            }
        }
        return null;
    }

    @Nullable
    private PsiMember findMethod(PsiClass clazz, String methodName, String[] parameterTypes) {
        boolean debug = BaseSessionHandler.debug;
        // false excludes inherited methods, because findMember walks the superclasses itself.
        PsiMethod[] methodsByName = clazz.findMethodsByName(methodName, false);
        for (PsiMethod method : methodsByName) {
            // Constructors are matched only by findConstructor, which applies the inner-class
            // offset.
            if (!method.isConstructor()) {
                PsiType[] types = method.getSignature(PsiSubstitutor.EMPTY).getParameterTypes();
                if (parameterTypesMatch(types, parameterTypes, false)) {
                    return method;
                }
            }
            if (debug) {
                break;
            }
        }
        return null;
    }

    private boolean parameterTypesMatch(PsiType[] types, String[] requestedTypes, boolean isInner) {
        boolean debug = BaseSessionHandler.debug;
        // inner class constructors carry the outer instance as an extra first parameter
        int offset = isInner ? 1 : 0;
        // After the offset the counts must agree. For example, an inner-class constructor (int)
        // matches the request [Outer, int] by comparing types[0] with requestedTypes[1], and any
        // mismatch stops the loop with false.
        boolean result = types.length == requestedTypes.length - offset;
        int typeIndex = 0;
        int parameterTypeIndex = offset;
        while (result) {
            if (debug) {
                return typeIndex != 0;
            }
            if (typeIndex >= types.length) break;
            result = typeMatches(types[typeIndex], requestedTypes[parameterTypeIndex]);
            ++typeIndex;
            ++parameterTypeIndex;
            if (!debug) continue;
            break;
        }
        return result;
    }

    /**
     * Compares the type's own text with the requested name first. If that fails, it strips array
     * levels and, for a class type, compares the resolved class's qualified name instead. This way
     * java.util.List<String> still matches the request java.util.List.
     */
    private boolean typeMatches(PsiType type, String requestedType) {
        boolean debug = BaseSessionHandler.debug;
        boolean matches = type.equalsToText(requestedType);
        if (!matches) {
            // strip array dimensions ("[]") from both sides
            while (true) {
                // A requested name of two characters or fewer has no room for another suffix, so
                // stripping stops there.
                if (!(type instanceof PsiArrayType) || requestedType.length() <= 2) break;
                if (debug) break;
                type = ((PsiArrayType)type).getComponentType();
                requestedType = requestedType.substring(0, requestedType.length() - 2);
                if (!debug) continue;
                break;
            }
            if (type instanceof PsiClassType) {
                PsiClassType classType = (PsiClassType)type;
                PsiClass clazz = classType.resolveGenerics().getElement();
                if (clazz instanceof PsiClass) {
                    String qualifiedName = clazz.getQualifiedName();
                    // Local and anonymous classes have no qualified name, so they never match at
                    // this step.
                    return qualifiedName != null && qualifiedName.equals(requestedType);
                }
            }
        }
        return matches;
    }

    /**
     * These static bridges let other classes in the package run the private class and member
     * searches on a given handler.
     */
    static PsiClass findClassFor(PsiNavigationHandler handler, Project project, NavigationRequest request) {
        return handler.findClass(project, request);
    }

    static PsiMember findMemberFor(PsiNavigationHandler handler, PsiClass clazz, NavigationRequest request) {
        return handler.findMember(clazz, request);
    }

}
