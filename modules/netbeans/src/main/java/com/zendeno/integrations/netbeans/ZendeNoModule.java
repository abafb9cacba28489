package com.zendeno.integrations.netbeans;

import java.io.File;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;

/**
 * The module's settings and its ways of telling the user something. The ZendeNo executable is
 * written to the module's preferences by the IDE integration in the ZendeNo GUI.
 */
public class ZendeNoModule {
    public static final String EXECUTABLE_KEY = "zendenoExecutable";

    private static final RequestProcessor REQUEST_PROCESSOR = new RequestProcessor("ZendeNo", 1);

    public static void error(String message) {
        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(message, NotifyDescriptor.ERROR_MESSAGE));
    }

    public static void notify(String message) {
        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(message, NotifyDescriptor.INFORMATION_MESSAGE));
    }

    public static String getZendeNoExecutable() {
        return NbPreferences.forModule(ZendeNoModule.class).get(EXECUTABLE_KEY, null);
    }

    /**
     * Runs off the event dispatch thread, one task at a time, with a progress indicator in the
     * status bar.
     */
    public static void runWithProgress(final Runnable runnable) {
        REQUEST_PROCESSOR.post(new Runnable() {
            public void run() {
                ProgressHandle handle = ProgressHandle.createHandle("ZendeNo");
                handle.start();
                try {
                    runnable.run();
                } finally {
                    handle.finish();
                }
            }
        });
    }

    /**
     * The bin directory of a Tomcat installed next to the IDE, or null.
     */
    public static File getTomcatBinDir() {
        File tomcatHome = findInstalledServer("apache-tomcat");
        return tomcatHome == null ? null : new File(tomcatHome, "bin");
    }

    /**
     * The GlassFish installed next to the IDE; null after reporting that none was found.
     */
    public static String getBundledGlassfishHome() {
        File glassfishHome = findInstalledServer("glassfish");
        if (glassfishHome == null) {
            error("No GlassFish Server found.");
            return null;
        }
        return glassfishHome.getPath();
    }

    // The IDE's installation directory is the parent of netbeans.home (the platform cluster).
    private static File findInstalledServer(String prefix) {
        String netbeansHome = System.getProperty("netbeans.home");
        if (netbeansHome == null) return null;
        File[] files = new File(netbeansHome).getAbsoluteFile().getParentFile().listFiles();
        if (files == null) return null;
        for (File file : files) {
            if (file.isDirectory() && file.getName().startsWith(prefix)) {
                return file;
            }
        }
        return null;
    }
}
