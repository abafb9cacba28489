// Stands in for IntelliJ's com.intellij.openapi.roots.OrderEnumerator.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.PathsList;
import java.util.List;

/** The source roots and class path of a project, as the IDE keeps them on the project under the keys below. */
public class OrderEnumerator {
    public static final Key<List<String>> SOURCE_ROOTS = Key.create("zendeno.sourceRoots");
    public static final Key<List<String>> CLASS_PATH = Key.create("zendeno.classPath");
    private final Project project;

    private OrderEnumerator(Project project) {
        this.project = project;
    }

    public static OrderEnumerator orderEntries(Project project) {
        return new OrderEnumerator(project);
    }

    public PathsList getSourcePathsList() {
        return list(SOURCE_ROOTS);
    }

    public PathsList getPathsList() {
        return list(CLASS_PATH);
    }

    private PathsList list(Key<List<String>> key) {
        PathsList list = new PathsList();
        List<String> paths = project.getUserData(key);
        if (paths != null) {
            paths.forEach(list::add);
        }
        return list;
    }
}
