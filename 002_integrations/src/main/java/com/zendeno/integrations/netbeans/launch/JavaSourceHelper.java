package com.zendeno.integrations.netbeans.launch;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

    // A constructor (<init>) is looked up by the simple class name. A declaration is the name with its
    // parameters and a body (not after "new"); the one whose parameter types match the JVM signature
    // wins, else the first.
    private static int findOffset(String text, String className, String methodName, String signature) {
        String simpleName = className.substring(className.lastIndexOf('$') + 1);
        if (methodName != null && methodName.length() > 0) {
            String name = methodName.equals("<init>") ? simpleName : methodName;
            Matcher m = Pattern.compile("(?<!\\bnew\\s{1,99})\\b" + Pattern.quote(name) + "\\s*\\(([^()]*)\\)\\s*(throws\\s[^{;]*)?\\{").matcher(text);
            int first = -1;
            while (m.find()) {
                if (first < 0) first = m.start();
                if (sourceTypes(m.group(1)).equals(signatureTypes(signature))) return m.start();
            }
            if (first >= 0) return first;
        }
        Matcher m = Pattern.compile("\\b(class|interface|enum)\\s+" + Pattern.quote(simpleName) + "\\b").matcher(text);
        return m.find() ? m.start() : 0;
    }

    // The simple type names of declared parameters: "final Map<K, V> m, int... n" gives [Map, int[]].
    private static List<String> sourceTypes(String parameters) {
        String plain = parameters.replaceAll("@[\\w.]+|\\bfinal\\b", "").replace("...", "[]");
        for (String last = null; !plain.equals(last); ) {
            last = plain;
            plain = plain.replaceAll("<[^<>]*>", "");
        }
        List<String> types = new ArrayList<String>();
        for (String parameter : plain.split(",")) {
            String type = parameter.trim().replaceAll("\\s*[\\w$]+$", "").replaceAll("\\s", "");
            if (type.length() > 0) types.add(type.substring(type.lastIndexOf('.') + 1));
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
