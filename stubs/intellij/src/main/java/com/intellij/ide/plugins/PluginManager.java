// Stands in for IntelliJ's com.intellij.ide.plugins.PluginManager.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The installed plug-ins are those whose META-INF/plugin.xml is on the class path; looked up by their id. */
public final class PluginManager {
    private PluginManager() {
    }

    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        try {
            Enumeration<URL> descriptors = PluginManager.class.getClassLoader().getResources("META-INF/plugin.xml");
            while (descriptors.hasMoreElements()) {
                String xml;
                try (InputStream in = descriptors.nextElement().openStream()) {
                    xml = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
                if (id.getIdString().equals(element(xml, "id"))) {
                    return descriptor(id, element(xml, "name"), element(xml, "version"));
                }
            }
        } catch (java.io.IOException ignored) {
        }
        return null;
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static IdeaPluginDescriptor descriptor(PluginId id, String name, String version) {
        return new IdeaPluginDescriptor() {
            public PluginId getPluginId() { return id; }
            public ClassLoader getPluginClassLoader() { return PluginManager.class.getClassLoader(); }
            // Null here, while IntelliJ gives an installed plug-in's folder or jar; the since and
            // until builds below are null too.
            public Path getPluginPath() { return null; }
            public String getName() { return name; }
            public String getVersion() { return version; }
            public String getSinceBuild() { return null; }
            public String getUntilBuild() { return null; }
        };
    }
}
