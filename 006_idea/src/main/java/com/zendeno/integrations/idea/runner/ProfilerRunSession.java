/*
 * Wraps an IntelliJ ProcessHandler in a BaseSessionHandler so the profiling service can stop and
 * poll the profiled process. ProfilerRunner creates one of these for each started process and
 * passes it to ProfilerService.startProfiling. stopProcess and isProcessTerminated both forward to
 * the handler given at construction.
 */
package com.zendeno.integrations.idea.runner;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.base.BaseSessionHandler;

import org.jetbrains.annotations.NotNull;

class ProfilerRunSession extends BaseSessionHandler {
    private final ProcessHandler processHandler;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    ProfilerRunSession(@NotNull Project project, @NotNull ProcessHandler processHandler) {
        // The session id is the time of construction in milliseconds, turned into a plain decimal
        // string by String.valueOf.
        super(String.valueOf(System.currentTimeMillis()), project);
        this.processHandler = processHandler;
    }

    @Override
    protected void stopProcess() {
        // destroyProcess asks the IDE handler to end the process. The process may finish later,
        // and isProcessTerminated reports when it has.
        processHandler.destroyProcess();
    }

    @Override
    protected boolean isProcessTerminated() {
        return processHandler.isProcessTerminated();
    }
}
