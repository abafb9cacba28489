/*
 * Static helpers that share no state. Reading and writing a text file line by line report failures
 * to an ErrorHandler and signal them through the return value instead of throwing. The rest copy a
 * file, find the installation's bin directory from the executable path, and split a command-line
 * string into arguments.
 */
package com.zendeno.integrations.common;

import com.zendeno.integrations.handlers.ErrorHandler;
import com.zendeno.integrations.platform.PlatformUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;

public class IntegrationUtil {

    /**
     * Returns null after reporting the error when the file cannot be read.
     */
    public static LinkedList<String> readLines(File file, ErrorHandler errorHandler) {
        // FileReader uses the platform's default charset; an empty file gives an empty list, which
        // is distinct from the null returned on failure.
        LinkedList<String> lines = new LinkedList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                // Closed in finally even when reading fails; a failing close lands in the same
                // catch.
                reader.close();
            }
        } catch (IOException e) {
            errorHandler.showError("Could not read " + file.getPath(), e);
            return null;
        }
        return lines;
    }

    /**
     * Overwrites file, writing each line followed by the platform line separator; returns false
     * after reporting the error when it cannot be written.
     */
    public static boolean writeLines(List<String> lines, File file, ErrorHandler errorHandler) {
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            try {
                for (String line : lines) {
                    writer.println(line);
                }
            } finally {
                writer.close();
            }
            // PrintWriter never throws on output errors, it only sets a flag, so the flag is read
            // after close to route failed writes and a failed close into the catch below.
            if (writer.checkError()) throw new IOException("write failed");
        } catch (IOException e) {
            errorHandler.showError("Could not write " + file.getPath(), e);
            return false;
        }
        return true;
    }

    /**
     * Replaces an existing target; unlike the line helpers, failures are thrown to the caller.
     */
    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The bin directory of the ZendeNo installation: the executable's directory, or its parent when
     * that is the macos directory of a macOS installation.
     */
    public static String getBinDir(String executable) {
        // Made absolute first, so a bare name like "zendeno" still has a parent, the current
        // working directory.
        File dir = new File(executable).getAbsoluteFile().getParentFile();
        // Only on macOS and only for a directory named exactly "macos" (case-sensitive):
        // /opt/zendeno/bin/macos/zendeno gives /opt/zendeno/bin.
        if (PlatformUtil.isMacOS() && dir.getName().equals("macos")) {
            dir = dir.getParentFile();
        }
        return dir.getPath();
    }

    /**
     * Adds the space-separated arguments of args to list. Double quotes group an argument that
     * holds spaces and are left out.
     */
    public static void splitArgs(List<String> list, String args) {
        // Unquoted whitespace ends an argument, runs of whitespace add nothing, quotes may sit
        // inside a word, and an unclosed quote keeps the rest as one argument. Example: -x a"b c"d
        // "" adds -x, "ab cd" and an empty argument. The list is appended to, not cleared.
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean inArgument = false;
        for (char c : args.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                // A quote marks an argument even with nothing between the pair, which is how ""
                // yields an empty argument.
                inArgument = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inArgument) list.add(current.toString());
                current.setLength(0);
                inArgument = false;
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        // Adds the last argument, which has no trailing whitespace to end it.
        if (inArgument) list.add(current.toString());
    }
}
