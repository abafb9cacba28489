// Stands in for the Eclipse workspace with one project (the folder given) and for JDT's Java model of it: types and methods from its class files, their positions from its sources.
package org.eclipse.core.launcher;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.SourceRange;

public final class Workspace {
    final File folder;
    final List<File> sourceFolders = new ArrayList<>();
    final List<File> classFolders = new ArrayList<>();
    public final IWorkspace workspace;
    final IProject project;
    final IJavaProject javaProject;
    private final IJavaModel javaModel;
    private final ClassLoader classes;

    public Workspace(File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        for (String name : new String[] {"src/main/java", "src"}) {
            if (new File(this.folder, name).isDirectory()) {
                sourceFolders.add(new File(this.folder, name));
                break;
            }
        }
        for (String name : new String[] {"target/classes", "bin", "classes", "out"}) {
            if (new File(this.folder, name).isDirectory()) classFolders.add(new File(this.folder, name));
        }
        if (sourceFolders.isEmpty()) sourceFolders.add(this.folder);
        if (classFolders.isEmpty()) classFolders.add(this.folder);
        URL[] urls = new URL[classFolders.size()];
        for (int i = 0; i < urls.length; i++) urls[i] = classFolders.get(i).toURI().toURL();
        classes = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());

        String name = this.folder.getName();
        IJavaProject[] java = new IJavaProject[1];
        project = Stand.in(IProject.class, "P/" + name, (method, args) -> {
            switch (method) {
                case "getAdapter": return args[0] == IJavaProject.class ? java[0] : null;
                case "getName": return name;
                case "getLocation": return Path.fromOSString(this.folder.getPath());
                case "getFullPath": return new Path("/" + name);
                case "exists": case "isOpen": case "isAccessible": return this.folder.isDirectory();
                // hasNature answers true for any nature id, where Eclipse checks the natures in
                // the project description.
                case "hasNature": return true;
                default: return Stand.NONE;
            }
        });
        java[0] = javaProject = Stand.in(IJavaProject.class, name, (method, args) -> {
            switch (method) {
                case "getElementName": return name;
                case "exists": case "isOpen": return this.folder.isDirectory();
                case "getProject": return project;
                case "findType": return findType((String) args[0]);
                // The output location is the first class folder found on disk, not the one read
                // from the project's .classpath as JDT does.
                case "getOutputLocation": return new Path("/" + name).append(this.folder.toPath().relativize(classFolders.get(0).toPath()).toString());
                default: return Stand.NONE;
            }
        });
        javaModel = Stand.in(IJavaModel.class, "Java Model", (method, args) -> {
            switch (method) {
                case "getJavaProject": return name.equals(args[0]) ? javaProject : missingProject((String) args[0]);
                case "getJavaProjects": return new IJavaProject[] {javaProject};
                default: return Stand.NONE;
            }
        });
        IWorkspaceRoot root = Stand.in(IWorkspaceRoot.class, "workspace root", (method, args) -> {
            switch (method) {
                case "getAdapter": return args[0] == IJavaModel.class ? javaModel : null;
                case "getProject": return name.equals(args[0]) ? project : null;
                case "getProjects": return new IProject[] {project};
                case "getLocation": return Path.fromOSString(this.folder.getParent());
                default: return Stand.NONE;
            }
        });
        workspace = Stand.in(IWorkspace.class, "workspace", (method, args) -> method.equals("getRoot") ? root : Stand.NONE);
    }

    private static IJavaProject missingProject(String name) {
        return Stand.in(IJavaProject.class, name, (method, args) -> method.equals("getElementName") ? name : Stand.NONE);
    }

    /** A source folder as the workspace's folder resource. */
    IContainer folder(File sourceFolder) {
        return Stand.in(IFolder.class, sourceFolder.getPath(), (method, args) -> {
            switch (method) {
                case "getLocation": return Path.fromOSString(sourceFolder.getPath());
                case "getProject": return project;
                case "exists": return sourceFolder.isDirectory();
                default: return Stand.NONE;
            }
        });
    }

    /** The type of that name (nested types dot-separated, as findType takes them), or null. */
    private IType findType(String name) {
        String binaryName = name;
        while (true) {
            try {
                // Types are found only among compiled classes and, through the loader's parent,
                // the platform's classes; JDT's findType also finds types that exist only as
                // source.
                return type(Class.forName(binaryName, false, classes));
            } catch (ClassNotFoundException | LinkageError e) {
                int dot = binaryName.lastIndexOf('.');
                if (dot < 0) return null;
                binaryName = binaryName.substring(0, dot) + '$' + binaryName.substring(dot + 1);
            }
        }
    }

    private IType type(Class<?> type) {
        File file = sourceFile(type);
        String text = read(file);
        // Positions come from a regex search of the source text, not a parse as in JDT; when
        // nothing matches, as for a type without a .java file, name ranges start at offset 0.
        int nameOffset = find(text, "\\b(?:class|interface|enum|record)\\s+(" + type.getSimpleName() + ")\\b", 0);
        IType[] self = new IType[1];
        self[0] = Stand.in(IType.class, type.getName().replace('$', '.'), (method, args) -> {
            switch (method) {
                case "getElementName": return type.getSimpleName();
                case "getFullyQualifiedName": return type.getName();
                case "getElementType": return IJavaElement.TYPE;
                case "getJavaProject": return javaProject;
                case "exists": return true;
                // This is the file's absolute file-system path, and the class file's when no
                // source is found, where JDT's getPath gives a workspace-relative path that starts
                // with the project name.
                case "getPath": return Path.fromOSString(file.getPath());
                case "getNameRange": return new SourceRange(Math.max(nameOffset, 0), type.getSimpleName().length());
                case "getMethods": return methods(type, self[0], file, text, Math.max(nameOffset, 0));
                default: return Stand.NONE;
            }
        });
        return self[0];
    }

    private IMethod[] methods(Class<?> type, IType declaringType, File file, String text, int from) {
        List<Executable> executables = new ArrayList<>();
        try {
            executables.addAll(Arrays.asList(type.getDeclaredConstructors()));
            executables.addAll(Arrays.asList(type.getDeclaredMethods()));
        } catch (LinkageError e) {
            return new IMethod[0];
        }
        int body = text.indexOf('{', from) + 1, end = body;
        for (int depth = 1; depth > 0 && end < text.length(); end++) depth += text.charAt(end) == '{' ? 1 : text.charAt(end) == '}' ? -1 : 0;
        List<IMethod> methods = new ArrayList<>();
        for (Executable executable : executables) {
            if (executable.isSynthetic()) continue;
            String name = executable instanceof Constructor ? type.getSimpleName() : executable.getName();
            // Every method gets resolved signatures taken from the class file, as JDT gives for
            // binary methods; JDT's methods from source give unresolved signatures such as
            // QString; instead.
            String[] parameterTypes = Arrays.stream(executable.getParameterTypes()).map(Workspace::signature).toArray(String[]::new);
            List<String> declared = Arrays.stream(executable.getParameterTypes()).map(Class::getSimpleName).collect(Collectors.toList());
            boolean inner = executable instanceof Constructor && type.isMemberClass() && !Modifier.isStatic(type.getModifiers());
            int offset = declaration(text, name, inner ? declared.subList(1, declared.size()) : declared, body, end);
            String label = type.getName().replace('$', '.') + "." + name + "(" + Arrays.stream(executable.getParameterTypes())
                    .map(Class::getSimpleName).reduce((a, b) -> a + ", " + b).orElse("") + ")";
            methods.add(Stand.in(IMethod.class, label, (method, args) -> {
                switch (method) {
                    case "getElementName": return name;
                    case "getParameterTypes": return parameterTypes.clone();
                    case "isConstructor": return executable instanceof Constructor;
                    case "getElementType": return IJavaElement.METHOD;
                    case "getDeclaringType": return declaringType;
                    case "exists": return true;
                    case "getPath": return Path.fromOSString(file.getPath());
                    case "getNameRange": return new SourceRange(Math.max(offset, 0), name.length());
                    default: return Stand.NONE;
                }
            }));
        }
        return methods.toArray(new IMethod[0]);
    }

    /**
     * The name's offset in the declaration among the members between from and to (an inner class's constructor
     * without its enclosing instance) whose parameters have those simple type names, else in the first, else -1.
     */
    private static int declaration(String text, String name, List<String> parameterTypes, int from, int to) {
        // Members are matched by the simple names of their parameter types in the text, so
        // overloads that differ only in the package of a same-named type take the first such
        // declaration, and a member the pattern misses gets the first same-named one, or offset 0;
        // JDT resolves the declaration itself.
        Matcher matcher = Pattern.compile("(?<!\\bnew\\s{1,99})\\b(" + Pattern.quote(name) + ")\\s*\\(((?:[^()]|\\([^()]*\\))*)\\)\\s*(?:throws\\s[^{;]*)?[{;]")
                .matcher(text).region(from, to).useTransparentBounds(true);
        int first = -1;
        while (matcher.find()) {
            String before = text.substring(from, matcher.start());
            if (before.chars().filter(c -> c == '{').count() != before.chars().filter(c -> c == '}').count()) continue;
            if (first < 0) first = matcher.start(1);
            String parameters = matcher.group(2).replaceAll("@[\\w.]+(\\s*\\([^()]*\\))?|\\bfinal\\b", "").replace("...", "[]");
            while (!parameters.equals(parameters = parameters.replaceAll("<[^<>]*>", ""))) { }
            List<String> types = new ArrayList<>();
            for (String parameter : parameters.split(",")) {
                String declared = parameter.trim().replaceAll("\\s*[\\w$]+$", "").replaceAll("\\s", "");
                if (!declared.isEmpty()) types.add(declared.substring(declared.lastIndexOf('.') + 1));
            }
            if (types.equals(parameterTypes)) return matcher.start(1);
        }
        return first;
    }

    /** JDT's signature of a binary type, e.g. I, [Ljava.lang.String;, Ljava.util.Map$Entry;. */
    private static String signature(Class<?> type) {
        if (type.isArray()) return "[" + signature(type.getComponentType());
        if (!type.isPrimitive()) return "L" + type.getName() + ";";
        return String.valueOf("ZBCSIJFDV".charAt(Arrays.asList(boolean.class, byte.class, char.class, short.class, int.class,
                long.class, float.class, double.class, void.class).indexOf(type)));
    }

    /** The source file of the top-level type, else its class file. */
    private File sourceFile(Class<?> type) {
        Class<?> topLevel = type;
        while (topLevel.getDeclaringClass() != null) topLevel = topLevel.getDeclaringClass();
        String name = topLevel.getName();
        int dollar = name.indexOf('$');
        if (dollar >= 0) name = name.substring(0, dollar);
        for (File sourceFolder : sourceFolders) {
            File file = new File(sourceFolder, name.replace('.', '/') + ".java");
            if (file.isFile()) return file;
        }
        for (File classFolder : classFolders) {
            File file = new File(classFolder, type.getName().replace('.', '/') + ".class");
            if (file.isFile()) return file;
        }
        return new File(classFolders.get(0), type.getName().replace('.', '/') + ".class");
    }

    private static String read(File file) {
        try {
            return file.getName().endsWith(".java") ? Files.readString(file.toPath()) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static int find(String text, String regex, int from) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find(from) ? matcher.start(1) : -1;
    }

    static URL url(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
