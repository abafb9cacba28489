// Stands in for IntelliJ's com.intellij.util.PathsList.
package com.intellij.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathsList {
    private final List<String> paths = new ArrayList<>();

    /**
     * The string is kept as one entry; IntelliJ's PathsList splits it on File.pathSeparator first.
     */
    public void add(String path) {
        if (!paths.contains(path)) {
            paths.add(path);
        }
    }

    public List<String> getPathList() {
        return new ArrayList<>(paths);
    }

    public String getPathsString() {
        return String.join(File.pathSeparator, paths);
    }
}
