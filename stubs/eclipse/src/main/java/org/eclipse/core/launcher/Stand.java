// Helper of the Eclipse stand-ins (no Eclipse class): implements an Eclipse interface with a handler that answers by method name.
package org.eclipse.core.launcher;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

public final class Stand {
    public interface Answer {
        /** Returns the method's result, or {@link #NONE} when the stand-in has nothing to say. */
        Object answer(String method, Object[] args) throws Exception;
    }

    public static final Object NONE = new Object();

    private Stand() {
    }

    /**
     * An implementation of the interfaces: what the answer leaves out returns nothing (null, false, 0 or an
     * empty array); toString gives the label.
     */
    public static <T> T in(Class<T> type, String label, Answer answer, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return type.cast(Proxy.newProxyInstance(Stand.class.getClassLoader(), types, (proxy, method, args) -> {
            Object[] arguments = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "hashCode": if (arguments.length == 0) return System.identityHashCode(proxy); break;
                case "equals": if (arguments.length == 1) return proxy == arguments[0]; break;
                case "toString": if (arguments.length == 0) return label; break;
                default:
            }
            Object result = answer.answer(method.getName(), arguments);
            if (result != NONE) {
                return result;
            }
            Class<?> returned = method.getReturnType();
            if (returned == boolean.class) return false;
            if (returned == int.class) return 0;
            if (returned == long.class) return 0L;
            if (returned.isArray()) return Array.newInstance(returned.getComponentType(), 0);
            return null;
        }));
    }
}
