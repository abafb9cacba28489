// Stands in for Eclipse itself: the host example that starts the ZendeNo bundle as Eclipse does and performs the gestures named on its command line.
package org.eclipse.core.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host example: plays Eclipse for one bundle and one project.
 *
 * <pre>
 *   java -cp &lt;class path of zendeno-eclipse-host&gt; org.eclipse.core.launcher.Main &lt;bundle folder&gt; &lt;project folder&gt; &lt;gesture&gt; [+ &lt;gesture&gt; ...]
 * </pre>
 *
 * It opens the project folder as the workspace's one Java project, reads the bundle's META-INF/MANIFEST.MF and
 * plugin.xml, loads the bundle from its Bundle-ClassPath, starts its Bundle-Activator and shows what plugin.xml adds
 * to the menus and the Java perspective. Then it performs the gestures in order and prints what Eclipse would show
 * (dialogs, errors, the editor it opens, the JVM a launch starts). Gestures:
 * <pre>
 *   profile &lt;name&gt; &lt;main class&gt; &lt;class path&gt; [&lt;VM arguments&gt;]   profile a Java application configuration
 *   action &lt;id&gt;                                                    choose a menu action plugin.xml declares (its id, or the id's last part)
 *   wait &lt;milliseconds&gt;                                              let ZendeNo's requests (navigation) arrive
 * </pre>
 * System property zendeno.ide.chooseFile: what the file dialog returns (unset means Cancel).
 */
public final class Main {
    private final Element plugin;
    private final ClassLoader bundleLoader;
    private final Workspace workspace;
    private final Workbench workbench;

    private Main(File bundleFolder, File projectFolder) throws Exception {
        workspace = new Workspace(projectFolder);
        ResourcesPlugin.setWorkspace(workspace.workspace);
        System.out.println("[workspace] project " + workspace.folder.getName() + ": sources " + workspace.sourceFolders + ", classes " + workspace.classFolders);
        workbench = new Workbench("Eclipse");
        PlatformUI.setWorkbench(workbench.workbench);
        new VariablesPlugin();
        new LaunchManager(workspace);

        Attributes manifest;
        try (InputStream in = new FileInputStream(new File(bundleFolder, "META-INF/MANIFEST.MF"))) {
            manifest = new Manifest(in).getMainAttributes();
        }
        List<URL> classPath = new ArrayList<>();
        for (String entry : manifest.getValue("Bundle-ClassPath").split(",")) {
            classPath.add(Workspace.url(new File(bundleFolder, entry.trim())));
        }
        // Classes load from the Bundle-ClassPath entries with the host's class path as parent, so
        // the bundle sees every host class, where an OSGi framework limits a bundle to the
        // packages its manifest imports or requires.
        bundleLoader = new URLClassLoader(classPath.toArray(new URL[0]), Main.class.getClassLoader());
        plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(bundleFolder, "plugin.xml")).getDocumentElement();

        start(bundleFolder, bundleLoader);

        for (Element actionSet : elements(plugin, "org.eclipse.ui.actionSets", "actionSet")) {
            if (!"true".equals(actionSet.getAttribute("visible"))) continue;
            for (Element menu : children(actionSet, "menu")) {
                List<String> labels = new ArrayList<>();
                for (Element action : children(actionSet, "action")) {
                    if (action.getAttribute("menubarPath").startsWith(menu.getAttribute("id") + "/")) labels.add(action.getAttribute("label"));
                }
                System.out.println("[menu] " + menu.getAttribute("label") + " > " + String.join(", ", labels));
            }
        }
        for (Element perspective : elements(plugin, "org.eclipse.ui.perspectiveExtensions", "perspectiveExtension")) {
            for (Element actionSet : children(perspective, "actionSet")) {
                System.out.println("[perspective] " + perspective.getAttribute("targetID") + " shows action set " + actionSet.getAttribute("id"));
            }
        }
    }

    /** Starts the bundle's activator, loaded by the loader, with the bundle's context, as Eclipse does. */
    public static BundleActivator start(File bundleFolder, ClassLoader loader) throws Exception {
        Attributes manifest;
        try (InputStream in = new FileInputStream(new File(bundleFolder, "META-INF/MANIFEST.MF"))) {
            manifest = new Manifest(in).getMainAttributes();
        }
        String symbolicName = manifest.getValue("Bundle-SymbolicName").split(";")[0].trim();
        BundleContext[] context = new BundleContext[1];
        // Bundle methods not answered here, such as getBundleId, getLocation, getResource or
        // loadClass, return null, false or 0 through Stand, where an OSGi framework's bundle gives
        // real values.
        Bundle bundle = Stand.in(Bundle.class, symbolicName, (method, args) -> {
            switch (method) {
                case "getSymbolicName": return symbolicName;
                case "getVersion": return Version.parseVersion(manifest.getValue("Bundle-Version"));
                // The state is ACTIVE even while the activator's start runs, where OSGi reports
                // STARTING until start returns.
                case "getState": return Bundle.ACTIVE;
                case "getBundleContext": return context[0];
                case "getEntry": return new File(bundleFolder, (String) args[0]).exists() ? Workspace.url(new File(bundleFolder, (String) args[0])) : null;
                case "getHeaders":
                    Hashtable<String, String> headers = new Hashtable<>();
                    manifest.forEach((key, value) -> headers.put(key.toString(), value.toString()));
                    return headers;
                default: return Stand.NONE;
            }
        });
        // Only getBundle is answered, and for any id it gives this bundle, where OSGi looks the id
        // up; getService, registerService and every other context call return null or false
        // instead of reaching a service registry.
        context[0] = Stand.in(BundleContext.class, symbolicName, (method, args) -> method.equals("getBundle") ? bundle : Stand.NONE);
        String activator = manifest.getValue("Bundle-Activator");
        BundleActivator started = (BundleActivator) loader.loadClass(activator).getDeclaredConstructor().newInstance();
        started.start(context[0]);
        System.out.println("[eclipse] bundle " + symbolicName + " " + bundle.getVersion() + " started (" + activator + ")");
        return started;
    }

    public static void main(String[] args) throws Exception {
        // Eclipse's launcher Main starts an OSGi framework with Eclipse's own command-line
        // options; this one takes a bundle folder, a project folder and gestures, and starts no
        // framework.
        Main eclipse = new Main(new File(args[0]), new File(args[1]));
        List<String> gesture = new ArrayList<>();
        for (String arg : Arrays.asList(args).subList(2, args.length)) {
            if (arg.equals("+")) {
                eclipse.perform(gesture);
                gesture.clear();
            } else {
                gesture.add(arg);
            }
        }
        eclipse.perform(gesture);
        eclipse.workbench.display.syncExec(() -> { });
        System.exit(0);
    }

    private void perform(List<String> gesture) throws Exception {
        if (gesture.isEmpty()) return;
        List<String> args = gesture.subList(1, gesture.size());
        switch (gesture.get(0)) {
            case "profile": profile(args.get(0), args.get(1), args.get(2), String.join(" ", args.subList(3, args.size()))); break;
            case "action": action(args.get(0)); break;
            case "wait": Thread.sleep(Long.parseLong(args.get(0))); workbench.display.syncExec(() -> { }); break;
            default: System.out.println("[eclipse] unknown gesture: " + gesture);
        }
    }

    /** Run > Profile Configurations... > Java Application > Profile: the delegate plugin.xml declares for the profile mode launches it. */
    private void profile(String name, String mainClass, String classPath, String vmArguments) throws Exception {
        Element declared = null;
        for (Element delegate : elements(plugin, "org.eclipse.debug.core.launchDelegates", "launchDelegate")) {
            if (delegate.getAttribute("type").equals(LaunchManager.JAVA_APPLICATION)
                    && Arrays.asList(delegate.getAttribute("modes").split("\\s*,\\s*")).contains("profile")) declared = delegate;
        }
        if (declared == null) {
            System.out.println("[error dialog] No launch delegate for Java Application in profile mode");
            return;
        }
        System.out.println("[launch] Profile " + name + " with " + declared.getAttribute("name") + " (" + declared.getAttribute("delegate") + ")");
        ILaunchConfiguration configuration = LaunchManager.javaApplication(name, workspace.folder.getName(), mainClass,
                Arrays.asList(classPath.split(File.pathSeparator)), vmArguments);
        Launch launch = new Launch(configuration, "profile", null);
        try {
            ((ILaunchConfigurationDelegate) bundleLoader.loadClass(declared.getAttribute("delegate")).getDeclaredConstructor().newInstance())
                    .launch(configuration, "profile", launch, new NullProgressMonitor());
        } catch (CoreException e) {
            System.out.println("[error dialog] Error Launching '" + name + "': " + e.getStatus().getMessage());
        }
        if (launch.getAttribute(IProcess.ATTR_CMDLINE) == null) System.out.println("[launch] " + name + ": nothing launched");
    }

    /** A ZendeNo menu action, with the workbench window, run on the display thread. */
    private void action(String id) throws Exception {
        for (Element actionSet : elements(plugin, "org.eclipse.ui.actionSets", "actionSet")) {
            for (Element declared : children(actionSet, "action")) {
                if (!declared.getAttribute("id").equals(id) && !declared.getAttribute("id").endsWith("." + id)) continue;
                String menu = declared.getAttribute("menubarPath").split("/")[0];
                for (Element declaredMenu : children(actionSet, "menu")) {
                    if (declaredMenu.getAttribute("id").equals(menu)) menu = declaredMenu.getAttribute("label");
                }
                System.out.println("[menu] " + menu + " > " + declared.getAttribute("label"));
                IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate)
                        bundleLoader.loadClass(declared.getAttribute("class")).getDeclaredConstructor().newInstance();
                delegate.init(workbench.window);
                IAction action = Stand.in(IAction.class, declared.getAttribute("label"), (method, args) -> {
                    switch (method) {
                        case "getId": return declared.getAttribute("id");
                        case "getText": return declared.getAttribute("label");
                        case "isEnabled": return true;
                        default: return Stand.NONE;
                    }
                });
                workbench.display.syncExec(() -> delegate.run(action));
                return;
            }
        }
        System.out.println("[eclipse] no action " + id + " in plugin.xml");
    }

    private static List<Element> elements(Element plugin, String point, String name) {
        List<Element> found = new ArrayList<>();
        for (Element extension : children(plugin, "extension")) {
            if (extension.getAttribute("point").equals(point)) found.addAll(children(extension, name));
        }
        return found;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name)) found.add((Element) nodes.item(i));
        }
        return found;
    }
}
