// Stands in for IntelliJ's com.intellij.codeInsight.daemon.LineMarkerProviders: the line marker providers plugin.xml registers per language.
package com.intellij.codeInsight.daemon;

import com.intellij.idea.PluginExtension;
import com.intellij.lang.Language;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LineMarkerProviders {
    public static final String EP_NAME = "com.intellij.codeInsight.lineMarkerProvider";
    public static final LineMarkerProviders INSTANCE = new LineMarkerProviders();

    private final Map<Language, List<LineMarkerProvider>> explicit = new LinkedHashMap<>();

    public static LineMarkerProviders getInstance() {
        return INSTANCE;
    }

    public synchronized void addExplicitExtension(Language language, LineMarkerProvider provider) {
        explicit.computeIfAbsent(language, l -> new ArrayList<>()).add(provider);
    }

    /**
     * The providers of the language and of its base languages.
     */
    public synchronized List<LineMarkerProvider> allForLanguage(Language language) {
        List<LineMarkerProvider> result = new ArrayList<>();
        for (Language l = language; l != null; l = l.getBaseLanguage()) {
            result.addAll(explicit.getOrDefault(l, List.of()));
            // Registered extensions are looked up by their language attribute on every call, with
            // none of the caching IntelliJ's LanguageExtension does.
            for (PluginExtension extension : PluginExtension.all(EP_NAME)) {
                if (l.getID().equals(extension.getAttribute("language"))) {
                    result.add((LineMarkerProvider) extension.getInstance());
                }
            }
        }
        return result;
    }

    public List<LineMarkerProvider> allForLanguageOrAny(Language language) {
        List<LineMarkerProvider> result = allForLanguage(language);
        if (language != Language.ANY) {
            result.addAll(allForLanguage(Language.ANY));
        }
        return result;
    }
}
