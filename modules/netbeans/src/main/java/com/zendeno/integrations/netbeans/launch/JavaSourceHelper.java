package com.zendeno.integrations.netbeans.launch;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.netbeans.api.java.classpath.GlobalPathRegistry;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.text.Line;
import org.openide.text.NbDocument;

class JavaSourceHelper {
    private static final Pattern MAIN_METHOD = Pattern.compile("\\bstatic\\s+void\\s+main\\s*\\(");

    /**
     * Looks the class up on the source paths of the open projects and opens it in the editor at the
     * method, or at the class when the method is not found. Puts whether the source file was found
     * into successQueue.
     */
    static void navigateToSource(final String packageName, final String className, final String methodName, final String methodSignature, final BlockingQueue<Boolean> successQueue) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                FileObject fo = findSource(packageName, className);
                try {
                    if (fo != null) {
                        NbDocument.openDocument(DataObject.find(fo), findOffset(fo.asText(), className, methodName, methodSignature),
                                                Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    successQueue.offer(fo != null);
                }
            }
        });
    }

    /**
     * An inner class is found in the file of its outermost class.
     */
    static FileObject findSource(String packageName, String className) {
        String outerClassName = className.split("\\$")[0];
        String path = (packageName.length() == 0 ? "" : packageName.replace('.', '/') + "/") + outerClassName + ".java";
        return GlobalPathRegistry.getDefault().findResource(path);
    }

    // A constructor (<init>) is looked up by the simple class name, among the members of the class the
    // JVM name names (each $ part by its simple name). A declaration is the name with its parameters and
    // a body (not after "new"); the one whose parameter types match the JVM signature (an inner class's
    // constructor also without the enclosing instance its source does not declare) wins, else the first.
    private static int findOffset(String text, String className, String methodName, String signature) {
        String[] parts = className.split("\\$");
        String simpleName = parts[parts.length - 1];
        int from = 0, to = text.length();
        boolean inClass = true;
        Map<String, String> erasures = new HashMap<String, String>();
        for (String part : parts) {
            Matcher c = Pattern.compile("\\b(class|interface|enum|record)\\s+" + Pattern.quote(part) + "\\b([^{]*)\\{").matcher(text).region(from, to);
            if (!c.find()) {
                inClass = false;
                break;
            }
            erasures.putAll(typeParameters(c.group(2)));
            from = c.end();
            to = closingBrace(text, from);
        }
        if (methodName != null && methodName.length() > 0) {
            String name = methodName.equals("<init>") ? simpleName : methodName;
            List<String> types = signatureTypes(signature);
            List<String> inner = methodName.equals("<init>") && parts.length > 1 && types != null && !types.isEmpty()
                    && types.get(0).equals(parts[parts.length - 2]) ? types.subList(1, types.size()) : types;
            Matcher m = Pattern.compile("(?<!\\bnew\\s{1,99})\\b" + Pattern.quote(name) + "\\s*\\(((?:[^()]|\\([^()]*\\))*)\\)\\s*(throws\\s[^{;]*)?\\{")
                    .matcher(text).region(from, to).useTransparentBounds(true);
            int first = -1;
            while (m.find()) {
                String before = text.substring(from, m.start());
                if (inClass && before.replaceAll("[^{]", "").length() != before.replaceAll("[^}]", "").length()) continue;
                if (first < 0) first = m.start();
                Map<String, String> declared = new HashMap<String, String>(erasures);
                declared.putAll(typeParameters(text.substring(Math.max(text.lastIndexOf(';', m.start()),
                        Math.max(text.lastIndexOf('{', m.start()), text.lastIndexOf('}', m.start()))) + 1, m.start())));
                List<String> parameters = sourceTypes(m.group(1), declared);
                if (parameters.equals(types) || parameters.equals(inner)) return m.start();
            }
            if (first >= 0) return first;
        }
        Matcher m = Pattern.compile("\\b(class|interface|enum)\\s+" + Pattern.quote(simpleName) + "\\b").matcher(text);
        return m.find() ? m.start() : 0;
    }

    // Where the braces opened before "from" close: the closing brace's index, else the text's length.
    private static int closingBrace(String text, int from) {
        for (int i = from, depth = 1; i < text.length(); i++) {
            depth += text.charAt(i) == '{' ? 1 : text.charAt(i) == '}' ? -1 : 0;
            if (depth == 0) return i;
        }
        return text.length();
    }

    // The erasures of the type parameters a declaration starts with, after its modifiers:
    // "public <K extends Comparable<K>, V> ..." gives K=Comparable, V=Object.
    private static Map<String, String> typeParameters(String declaration) {
        Map<String, String> erasures = new HashMap<String, String>();
        String rest = declaration.replaceAll("@[\\w.]+(\\s*\\([^()]*\\))?|\\b(public|protected|private|static|final|abstract|synchronized|native|strictfp|default)\\b", "").trim();
        if (!rest.startsWith("<")) return erasures;
        int end = 1;
        for (int depth = 1; depth > 0 && end < rest.length(); end++) depth += rest.charAt(end) == '<' ? 1 : rest.charAt(end) == '>' ? -1 : 0;
        for (String parameter : withoutTypeArguments(rest.substring(1, end - 1)).split(",")) {
            String[] bounds = parameter.trim().split("\\s+extends\\s+|\\s*&\\s*");
            erasures.put(bounds[0], bounds.length > 1 ? bounds[1].substring(bounds[1].lastIndexOf('.') + 1) : "Object");
        }
        return erasures;
    }

    // The text without its type arguments: "Map<K, List<V>> m" gives "Map m".
    private static String withoutTypeArguments(String text) {
        for (String last = null; !text.equals(last); ) {
            last = text;
            text = text.replaceAll("<[^<>]*>", "");
        }
        return text;
    }

    // The simple type names of declared parameters, type variables erased: "final Map<K, V> m, int... n"
    // gives [Map, int[]].
    private static List<String> sourceTypes(String parameters, Map<String, String> erasures) {
        String plain = withoutTypeArguments(parameters.replaceAll("@[\\w.]+(\\s*\\([^()]*\\))?|\\bfinal\\b", "").replace("...", "[]"));
        List<String> types = new ArrayList<String>();
        for (String parameter : plain.split(",")) {
            String type = parameter.trim().replaceAll("\\s*[\\w$]+$", "").replaceAll("\\s", "");
            String simple = type.substring(type.lastIndexOf('.') + 1), base = simple.replace("[]", "");
            if (type.length() > 0) types.add(erasures.containsKey(base) ? erasures.get(base) + simple.substring(base.length()) : simple);
        }
        return types;
    }

    // The simple type names of a JVM signature's parameters: "(I[Ljava/util/Map$Entry;)V" gives [int, Entry[]].
    private static List<String> signatureTypes(String signature) {
        if (signature == null || !signature.startsWith("(")) return null;
        List<String> types = new ArrayList<String>();
        Matcher m = Pattern.compile("(\\[*)(?:L([^;]*);|([ZBCSIJFD]))").matcher(signature.substring(1, signature.indexOf(')')));
        while (m.find()) {
            String type = m.group(2) != null ? m.group(2).replaceAll(".*[/$]", "")
                    : "boolean byte char short int long float double".split(" ")["ZBCSIJFD".indexOf(m.group(3))];
            types.add(type + "[]".repeat(m.group(1).length()));
        }
        return types;
    }

    static boolean isJavaSource(FileObject fo) {
        return fo != null && "java".equals(fo.getExt());
    }

    static boolean isRunnable(DataObject dataObject) {
        try {
            return MAIN_METHOD.matcher(dataObject.getPrimaryFile().asText()).find();
        } catch (IOException e) {
            return false;
        }
    }
}
