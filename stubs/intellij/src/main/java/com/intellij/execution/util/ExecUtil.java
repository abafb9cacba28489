// Stands in for IntelliJ's com.intellij.execution.util.ExecUtil: runs a command line to its end and collects its output.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;

public final class ExecUtil {
    private ExecUtil() {
    }

    public static ProcessOutput execAndGetOutput(GeneralCommandLine commandLine) throws ExecutionException {
        Process process = commandLine.createProcess();
        CompletableFuture<String> stderr = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
        String stdout = read(process.getInputStream());
        try {
            return new ProcessOutput(stdout, stderr.join(), process.waitFor());
        } catch (InterruptedException e) {
            throw new ExecutionException(e);
        }
    }

    private static String read(InputStream stream) {
        try (stream) {
            // Output is decoded with the platform default charset here rather than the command
            // line's charset as in IntelliJ, and a read error gives an empty string.
            return new String(stream.readAllBytes(), Charset.defaultCharset());
        } catch (IOException e) {
            return "";
        }
    }
}
