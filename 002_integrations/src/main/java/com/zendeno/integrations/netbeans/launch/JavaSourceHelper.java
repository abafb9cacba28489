package com.zendeno.integrations.netbeans.launch;

import java.awt.EventQueue;
import java.io.IOException;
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
    static void navigateToSource(final String packageName, final String className, final String methodName, String methodSignature, final BlockingQueue<Boolean> successQueue) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                FileObject fo = findSource(packageName, className);
                try {
                    if (fo != null) {
                        NbDocument.openDocument(DataObject.find(fo), findOffset(fo.asText(), className, methodName),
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

    // A constructor (<init>) is looked up by the simple class name.
    private static int findOffset(String text, String className, String methodName) {
        String simpleName = className.substring(className.lastIndexOf('$') + 1);
        if (methodName != null && methodName.length() > 0) {
            String name = methodName.equals("<init>") ? simpleName : methodName;
            Matcher m = Pattern.compile("\\b" + Pattern.quote(name) + "\\s*\\(").matcher(text);
            if (m.find()) return m.start();
        }
        Matcher m = Pattern.compile("\\b(class|interface|enum)\\s+" + Pattern.quote(simpleName) + "\\b").matcher(text);
        return m.find() ? m.start() : 0;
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
