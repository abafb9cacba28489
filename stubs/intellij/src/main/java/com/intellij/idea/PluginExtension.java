// Stands in for the IDE's record of one plug-in extension (an element under <extensions> of plugin.xml).
package com.intellij.idea;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One extension as plugin.xml declares it: its point ("com.intellij.fileEditorProvider"), its attributes, and the
 * instance of the class it names (implementation, implementationClass or instance), made on first use.
 */
public final class PluginExtension {
    private static final Map<String, List<PluginExtension>> EXTENSIONS = new LinkedHashMap<>();

    private final String point;
    private final Map<String, String> attributes;
    private Object instance;

    PluginExtension(String point, Map<String, String> attributes) {
        this.point = point;
        this.attributes = attributes;
    }

    static synchronized void register(PluginExtension extension) {
        EXTENSIONS.computeIfAbsent(extension.point, p -> new ArrayList<>()).add(extension);
    }

    static synchronized void clear() {
        EXTENSIONS.clear();
    }

    /** The extensions declared for the point, in plugin.xml order. */
    public static synchronized List<PluginExtension> all(String point) {
        return new ArrayList<>(EXTENSIONS.getOrDefault(point, List.of()));
    }

    /** The instances of the extensions declared for the point. */
    public static <T> List<T> instances(String point, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (PluginExtension extension : all(point)) {
            result.add(type.cast(extension.getInstance()));
        }
        return result;
    }

    public String getPoint() {
        return point;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public String getClassName() {
        for (String name : new String[]{"implementation", "implementationClass", "instance", "serviceImplementation"}) {
            if (attributes.containsKey(name)) {
                return attributes.get(name);
            }
        }
        return null;
    }

    public synchronized Object getInstance() {
        if (instance == null) {
            instance = instantiate(getClassName());
        }
        return instance;
    }

    /** Creates an object of the named class with its no-argument constructor, whatever its visibility. */
    static Object instantiate(String className, Object... arguments) {
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (constructor.getParameterCount() == arguments.length) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(arguments);
                }
            }
            throw new IllegalStateException(className + " has no constructor for " + arguments.length + " argument(s)");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
