/*
 * Answers bytecode navigation requests. It first finds the session named by the request's
 * profiling id in the registry. It then calls a reflectively held handler method with that
 * session's project and the request's class name, method name and signature. It treats a
 * reflective result of Boolean.TRUE as success, and it reports any exception from the call as
 * failure instead of throwing it.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.project.Project;
import com.zendeno.integrations.protocol.BytecodeNavigationHandler;
import com.zendeno.integrations.protocol.NavigationRequest;

import java.lang.reflect.Method;

class BytecodeNavigator implements BytecodeNavigationHandler {

    private final SessionRegistry registry;
    private Object handler;
    private Method navigationMethod;

    BytecodeNavigator(SessionRegistry registry) {
        this.registry = registry;
    }

    boolean isReady() {
        return handler != null && navigationMethod != null;
    }

    @Override
    public boolean navigateToBytecode(NavigationRequest request) {
        // An unknown request id gives false before the reflective handler is touched.
        BaseSessionHandler session = registry.getSession(request.getProfilingRequestId());
        return session != null && invokeNavigation(session.getProject(), request);
    }

    private boolean isCompatibleClass(Class<?> clazz) {
        try {
            return clazz.getClassLoader().loadClass(handlerClassName).isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private boolean invokeNavigation(Project project, NavigationRequest request) {
        String className = request.getPackageName();
        // Joins package and simple name with a dot: package a.b with class C gives a.b.C, while an
        // empty package leaves just C.
        className = className.length() > 0 ? className + '.' + request.getClassName() : request.getClassName();
        try {
            return Boolean.TRUE.equals(
                    navigationMethod.invoke(handler, project, className, request.getMethodName(), request.getMethodSignature()));
        } catch (Exception e) {
            return false;
        }
    }

    private static final String handlerClassName = "".intern();
}
