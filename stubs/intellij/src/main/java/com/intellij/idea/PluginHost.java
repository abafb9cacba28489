// Stands in for the IDE itself: the host example that starts the ZendeNo plug-in and performs one user gesture.
package com.intellij.idea;

import com.intellij.codeInsight.navigation.PsiNavigationSupportImpl;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.mock.MockApplication;
import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.compiler.CompilerPaths;
import com.intellij.openapi.diagnostic.DefaultLogger;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.content.Content;
import com.intellij.util.pico.DefaultPicoContainer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;
import org.jetbrains.kotlin.cli.common.CLIConfigurationKeys;
import org.jetbrains.kotlin.cli.common.config.ContentRootsKt;
import org.jetbrains.kotlin.cli.common.messages.MessageCollector;
import org.jetbrains.kotlin.cli.jvm.compiler.EnvironmentConfigFiles;
import org.jetbrains.kotlin.cli.jvm.compiler.KotlinCoreEnvironment;
import org.jetbrains.kotlin.cli.jvm.compiler.NoScopeRecordCliBindingTrace;
import org.jetbrains.kotlin.cli.jvm.compiler.TopDownAnalyzerFacadeForJVM;
import org.jetbrains.kotlin.cli.jvm.config.JvmContentRootsKt;
import org.jetbrains.kotlin.config.CommonConfigurationKeys;
import org.jetbrains.kotlin.config.CompilerConfiguration;
import org.jetbrains.kotlin.config.JVMConfigurationKeys;
import org.jetbrains.uast.kotlin.KotlinUastResolveProviderService;
import org.jetbrains.uast.kotlin.internal.IdeaKotlinUastBindingContextProviderService;
import org.picocontainer.ComponentAdapter;
import org.picocontainer.PicoContainer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The host example: does the IDE's part for one user gesture.
 *
 * <pre>
 *   java -cp &lt;class path of zendeno-idea&gt; com.intellij.idea.PluginHost [--png &lt;file&gt;] &lt;project folder&gt; &lt;step&gt; [+ &lt;step&gt; ...]
 * </pre>
 *
 * It creates the application, opens the folder as a project with real PSI (its Java and Kotlin sources through
 * kotlin-compiler's KotlinCoreEnvironment), reads META-INF/plugin.xml from the class path and registers what it
 * declares (services, extensions, actions), performs the steps in order and prints what the IDE would show
 * (dialogs, notifications, editors, the ZendeNo tool window). The last step is the gesture; earlier ones set the
 * scene. Steps:
 * <pre>
 *   action &lt;id&gt; [&lt;file&gt;[:&lt;line&gt;[:&lt;column&gt;]]]  run an action with the project (and the file, its PSI and the element at the caret) as context
 *   open &lt;file&gt;                                open a file in the editor
 *   settings [&lt;label&gt;=&lt;value&gt; ...]          show the settings page, set fields by their label text, apply
 *   tab &lt;title&gt; &lt;action id or text&gt;          click an action on the toolbar of a ZendeNo tool window tab
 *   run &lt;executor id&gt; &lt;main class&gt;           run an application configuration of the main class with an executor
 *   configure &lt;executor id&gt; &lt;main class&gt; [&lt;label&gt;=&lt;value&gt; ...]
 *                                              show the executor's runner tab of such a configuration, set fields, apply
 *   row &lt;text&gt;                                press Enter on the row of a tab's table whose first cell contains the text
 *   wait &lt;milliseconds&gt;                       let ZendeNo's own requests arrive
 *   gutter &lt;file&gt;[:&lt;line&gt;]                   print the gutter icons of a file, or click the one on the line
 *   popup &lt;text&gt;                              click the button, link or action with the text in a showing popup, or choose it
 *   close                                      close the project
 * </pre>
 * --png paints the ZendeNo tool window after the last step. System properties: zendeno.ide.config (the settings
 * folder, zendeno.xml is kept there), zendeno.ide.answer (the button a question dialog is answered with),
 * zendeno.ide.chooseFile (the file a file chooser returns; unset means cancel).
 */
public final class PluginHost {
    public static final String TOOL_WINDOW_ID = "ZendeNo";

    private final File projectDir;
    private final File configDir;
    private final Disposable root = Disposer.newDisposable("host");
    private final KotlinCoreEnvironment environment;
    private final MockProject project;
    private final List<PersistentStateComponent<?>> stateComponents = new ArrayList<>();

    private PluginHost(File projectDir) throws Exception {
        this.projectDir = projectDir.getCanonicalFile();
        configDir = new File(System.getProperty("zendeno.ide.config",
                new File(System.getProperty("java.io.tmpdir"), "zendeno-ide-config").getPath()));
        List<File> sourceRoots = sourceRoots(this.projectDir);
        List<File> classPath = classPath(this.projectDir);

        CompilerConfiguration configuration = new CompilerConfiguration();
        configuration.put(CommonConfigurationKeys.MODULE_NAME, this.projectDir.getName());
        configuration.put(CLIConfigurationKeys.MESSAGE_COLLECTOR_KEY, MessageCollector.Companion.getNONE());
        configuration.put(JVMConfigurationKeys.JDK_HOME, new File(System.getProperty("java.home")));
        JvmContentRootsKt.configureJdkClasspathRoots(configuration);
        for (File sourceRoot : sourceRoots) {
            JvmContentRootsKt.addJavaSourceRoot(configuration, sourceRoot);
            ContentRootsKt.addKotlinSourceRoot(configuration, sourceRoot.getPath());
        }
        JvmContentRootsKt.addJvmClasspathRoots(configuration, classPath);
        environment = KotlinCoreEnvironment.createForProduction(root, configuration, EnvironmentConfigFiles.JVM_CONFIG_FILES);
        project = (MockProject) environment.getProject();
        // The IDE logs an error and goes on; the core environment's logger would throw it.
        Logger.setFactory(category -> new DefaultLogger(category) {
            @Override
            public void error(String message, Throwable t, String... details) {
                System.out.println("[log] ERROR " + message + (t == null ? "" : " (" + t.getClass().getName() + ")"));
            }
        });

        FileTypeRegistry fileTypes = FileTypeRegistry.getInstance();
        HostApplication application = new HostApplication((MockApplication) ApplicationManager.getApplication(), root);
        ApplicationManager.setApplication(application, () -> fileTypes, root);

        project.putUserData(OrderEnumerator.SOURCE_ROOTS, paths(sourceRoots));
        project.putUserData(OrderEnumerator.CLASS_PATH, paths(classPath));
        // what source navigation finds in the IDE: the Kotlin analysis behind light classes and type mappers, PSI
        // navigation, the Kotlin plug-in's UAST service and the module's compiler output (the first class folder)
        TopDownAnalyzerFacadeForJVM.analyzeFilesWithJavaIntegration(project, environment.getSourceFiles(),
                new NoScopeRecordCliBindingTrace(), configuration, environment::createPackagePartProvider);
        ((DefaultPicoContainer) application.getPicoContainer()).unregisterComponent(PsiNavigationSupport.class.getName());
        application.registerService(PsiNavigationSupport.class, new PsiNavigationSupportImpl());
        project.registerService(KotlinUastResolveProviderService.class, new IdeaKotlinUastBindingContextProviderService());
        classPath.stream().filter(File::isDirectory).findFirst().ifPresent(output -> ModuleManager.getInstance(project)
                .getModules()[0].putUserData(CompilerPaths.PRODUCTION_OUTPUT, output.getPath()));
        System.out.println("[ide] project " + this.projectDir.getName() + ": " + environment.getSourceFiles().size()
                + " Kotlin file(s), source roots " + paths(sourceRoots));
        loadPlugin();
        ProjectManager.getInstance().projectOpened(project);
    }

    /** Opens the folder as a project with the plug-in loaded. */
    public static PluginHost open(File projectDir) throws Exception {
        return new PluginHost(projectDir);
    }

    public Project getProject() {
        return project;
    }

    public KotlinCoreEnvironment getEnvironment() {
        return environment;
    }

    public ToolWindow getToolWindow() {
        return ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID);
    }

    public VirtualFile findFile(String path) {
        File file = new File(path);
        return LocalFileSystem.getInstance().findFileByIoFile(file.isAbsolute() ? file : new File(projectDir, path));
    }

    private static List<File> sourceRoots(File dir) {
        List<File> roots = new ArrayList<>();
        for (String name : new String[]{"src/main/java", "src/main/kotlin", "src/test/java", "src/test/kotlin"}) {
            File root = new File(dir, name);
            if (root.isDirectory()) {
                roots.add(root);
            }
        }
        if (roots.isEmpty()) {
            roots.add(new File(dir, "src").isDirectory() ? new File(dir, "src") : dir);
        }
        return roots;
    }

    private static List<File> classPath(File dir) {
        List<File> entries = new ArrayList<>();
        for (String name : new String[]{"target/classes", "target/test-classes", "out/production", "build/classes"}) {
            File entry = new File(dir, name);
            if (entry.isDirectory()) {
                entries.add(entry);
            }
        }
        File[] jars = new File(dir, "lib").listFiles((d, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            entries.addAll(Arrays.asList(jars));
        }
        return entries;
    }

    private static List<String> paths(List<File> files) {
        List<String> paths = new ArrayList<>();
        files.forEach(f -> paths.add(f.getPath()));
        return paths;
    }

    // ---------------------------------------------------------------------------------------------------------
    // plugin.xml

    private void loadPlugin() throws Exception {
        URL descriptor = Thread.currentThread().getContextClassLoader().getResource("META-INF/plugin.xml");
        if (descriptor == null) {
            throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
        }
        PluginExtension.clear();
        Element plugin;
        try (InputStream in = descriptor.openStream()) {
            plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        int services = 0;
        int extensions = 0;
        for (Element group : children(plugin, "extensions")) {
            String namespace = group.getAttribute("defaultExtensionNs");
            for (Element extension : children(group, null)) {
                Map<String, String> attributes = attributes(extension);
                String tag = extension.getTagName();
                if (tag.equals("applicationService")) {
                    registerService((DefaultPicoContainer) ((MockApplication) ApplicationManager.getApplication()).getPicoContainer(), attributes, null);
                    services++;
                } else if (tag.equals("projectService")) {
                    registerService((DefaultPicoContainer) project.getPicoContainer(), attributes, project);
                    services++;
                } else {
                    PluginExtension registered = new PluginExtension(namespace + "." + tag, attributes);
                    PluginExtension.register(registered);
                    extensions++;
                    if (tag.equals("fileTypeFactory")) {
                        ((FileTypeFactory) registered.getInstance()).createFileTypes(this::registerFileType);
                    } else if (tag.equals("executor")) {
                        Object executor = registered.getInstance();
                        ToolWindow toolWindow = ToolWindowManager.getInstance(project)
                                .registerToolWindow((String) call(executor, "getToolWindowId"));
                        toolWindow.setIcon((javax.swing.Icon) call(executor, "getToolWindowIcon"));
                    } else if (tag.equals("toolWindow")) {
                        ToolWindowManager.getInstance(project).registerToolWindow(attributes.get("id"));
                    }
                }
            }
        }
        int actions = 0;
        for (Element group : children(plugin, "actions")) {
            actions += registerActions(group, null);
        }
        System.out.println("[ide] plug-in " + text(plugin, "name") + ": " + services + " service(s), " + extensions
                + " extension(s), " + actions + " action(s)");
    }

    private void registerFileType(FileType fileType, String extensions) {
        for (String extension : extensions.split(";")) {
            environment.getProjectEnvironment().getEnvironment().registerFileType(fileType, extension);
        }
    }

    private int registerActions(Element parent, DefaultActionGroup parentGroup) {
        int count = 0;
        ActionManager actionManager = ActionManager.getInstance();
        for (Element element : children(parent, null)) {
            AnAction action;
            String id = element.getAttribute("id");
            switch (element.getTagName()) {
                case "action":
                    action = (AnAction) PluginExtension.instantiate(element.getAttribute("class"));
                    break;
                case "group":
                    action = element.hasAttribute("class") ? (AnAction) PluginExtension.instantiate(element.getAttribute("class"))
                            : new DefaultActionGroup(element.getAttribute("text"), "true".equals(element.getAttribute("popup")));
                    break;
                case "reference":
                    action = actionManager.getAction(element.getAttribute("ref"));
                    id = null;
                    break;
                case "separator":
                    action = Separator.getInstance();
                    id = null;
                    break;
                default:
                    continue;
            }
            if (element.hasAttribute("text")) {
                action.getTemplatePresentation().setText(element.getAttribute("text"));
            }
            if (element.hasAttribute("description")) {
                action.getTemplatePresentation().setDescription(element.getAttribute("description"));
            }
            if (id != null && !id.isEmpty()) {
                actionManager.registerAction(id, action);
                count++;
            }
            if (parentGroup != null && action != null) {
                parentGroup.add(action);
            }
            if (action instanceof ActionGroup && element.getTagName().equals("group")) {
                count += registerActions(element, action instanceof DefaultActionGroup ? (DefaultActionGroup) action : null);
            }
            for (Element addTo : children(element, "add-to-group")) {
                String groupId = addTo.getAttribute("group-id");
                AnAction target = actionManager.getAction(groupId);
                if (target == null) {
                    target = new DefaultActionGroup();
                    actionManager.registerAction(groupId, target);
                }
                // The anchor and relative-to-action attributes of add-to-group are not read, so
                // the action is always added last; the IDE places it by them.
                if (target instanceof DefaultActionGroup) {
                    ((DefaultActionGroup) target).add(action);
                }
            }
        }
        return count;
    }

    /** A service is made on first use, with the project as its argument when its constructor takes one. */
    private void registerService(DefaultPicoContainer container, Map<String, String> attributes, Project owner) {
        String implementation = attributes.get("serviceImplementation");
        String key = attributes.getOrDefault("serviceInterface", implementation);
        container.unregisterComponent(key);
        container.registerComponent(new ComponentAdapter() {
            private Object instance;

            @Override
            public Object getComponentKey() {
                return key;
            }

            @Override
            public Class<?> getComponentImplementation() {
                try {
                    return Class.forName(implementation, false, Thread.currentThread().getContextClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public synchronized Object getComponentInstance(PicoContainer picoContainer) {
                if (instance == null) {
                    boolean takesProject = owner != null && Arrays.stream(getComponentImplementation().getDeclaredConstructors())
                            .anyMatch(c -> c.getParameterCount() == 1);
                    instance = takesProject ? PluginExtension.instantiate(implementation, owner) : PluginExtension.instantiate(implementation);
                    if (instance instanceof PersistentStateComponent) {
                        loadState((PersistentStateComponent<?>) instance);
                    }
                }
                return instance;
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------------
    // settings storage: <config>/<storage file> holds <application><component name="..."><option name value/>

    private File storageFile(PersistentStateComponent<?> component) {
        State state = component.getClass().getAnnotation(State.class);
        Storage[] storages = state == null ? new Storage[0] : state.storages();
        String file = storages.length == 0 ? "other.xml" : storages[0].value().isEmpty() ? storages[0].file() : storages[0].value();
        // Storage files go straight into the config folder, while the IDE keeps application-level
        // storage files in its options subfolder.
        return new File(configDir, file);
    }

    private static String componentName(PersistentStateComponent<?> component) {
        State state = component.getClass().getAnnotation(State.class);
        return state == null ? component.getClass().getName() : state.name();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadState(PersistentStateComponent component) {
        synchronized (stateComponents) {
            stateComponents.add(component);
        }
        File file = storageFile(component);
        try {
            if (file.isFile()) {
                Element application = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
                for (Element element : children(application, "component")) {
                    if (element.getAttribute("name").equals(componentName(component))) {
                        Object state = component.getClass().getMethod("getState").getReturnType().getDeclaredConstructor().newInstance();
                        for (Element option : children(element, "option")) {
                            setProperty(state, option.getAttribute("name"), option.getAttribute("value"));
                        }
                        component.loadState(state);
                        return;
                    }
                }
            }
            component.noStateLoaded();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /**
     * Writes the state of every settings component made so far, as the IDE does when settings are applied or it exits;
     * the components of a file that this run did not load keep what the file holds.
     */
    public void saveSettings() throws Exception {
        Map<File, Map<String, Map<String, Object>>> files = new LinkedHashMap<>();
        synchronized (stateComponents) {
            for (PersistentStateComponent<?> component : stateComponents) {
                Object state = component.getState();
                if (state != null) {
                    files.computeIfAbsent(storageFile(component), f -> new LinkedHashMap<>()).put(componentName(component), properties(state));
                }
            }
        }
        for (Map.Entry<File, Map<String, Map<String, Object>>> entry : files.entrySet()) {
            Map<String, Map<String, Object>> components = new LinkedHashMap<>();
            if (entry.getKey().isFile()) {
                Element application = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entry.getKey()).getDocumentElement();
                for (Element element : children(application, "component")) {
                    Map<String, Object> options = new LinkedHashMap<>();
                    children(element, "option").forEach(option -> options.put(option.getAttribute("name"), option.getAttribute("value")));
                    components.put(element.getAttribute("name"), options);
                }
            }
            components.putAll(entry.getValue());
            StringBuilder xml = new StringBuilder("<application>\n");
            for (Map.Entry<String, Map<String, Object>> component : components.entrySet()) {
                xml.append("  <component name=\"").append(escape(component.getKey())).append("\">\n");
                for (Map.Entry<String, Object> property : component.getValue().entrySet()) {
                    xml.append("    <option name=\"").append(property.getKey()).append("\" value=\"")
                            .append(escape(String.valueOf(property.getValue()))).append("\" />\n");
                }
                xml.append("  </component>\n");
            }
            entry.getKey().getParentFile().mkdirs();
            Files.write(entry.getKey().toPath(), (xml + "</application>\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    public File getConfigDir() {
        return configDir;
    }

    /** The bean properties of simple type (text, numbers, flags) that have a value. */
    private static Map<String, Object> properties(Object bean) throws Exception {
        Map<String, Object> properties = new LinkedHashMap<>();
        for (Method getter : bean.getClass().getMethods()) {
            String name = getter.getName();
            String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
            if (property == null || property.isEmpty() || getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers())
                    || !isSimple(getter.getReturnType()) || setter(bean.getClass(), property) == null) {
                continue;
            }
            Object value = getter.invoke(bean);
            if (value != null) {
                properties.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), value);
            }
        }
        return properties;
    }

    private static boolean isSimple(Class<?> type) {
        return type == String.class || type == boolean.class || type == int.class || type == long.class
                || type == Boolean.class || type == Integer.class || type == Long.class;
    }

    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals("set" + property) && method.getParameterCount() == 1 && isSimple(method.getParameterTypes()[0])) {
                return method;
            }
        }
        return null;
    }

    private static void setProperty(Object bean, String name, String value) throws Exception {
        Method setter = setter(bean.getClass(), Character.toUpperCase(name.charAt(0)) + name.substring(1));
        if (setter == null) {
            return;
        }
        Class<?> type = setter.getParameterTypes()[0];
        Object converted = type == boolean.class || type == Boolean.class ? Boolean.valueOf(value)
                : type == int.class || type == Integer.class ? Integer.valueOf(value)
                : type == long.class || type == Long.class ? Long.valueOf(value) : value;
        setter.invoke(bean, converted);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------------------------------------------------
    // gestures

    /** Performs one step on the Swing thread and waits until the work it queued there is done. */
    public void perform(String... step) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                performNow(step);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        flush();
    }

    private void performNow(String[] step) throws Exception {
        System.out.println("[gesture] " + String.join(" ", step));
        switch (step[0]) {
            case "action":
                runAction(step[1], step.length > 2 ? step[2] : null);
                break;
            case "open":
                VirtualFile file = findFile(step[1]);
                if (file == null) {
                    throw new IllegalArgumentException("No file " + step[1]);
                }
                FileEditorManager.getInstance(project).openFile(file, true);
                break;
            case "settings":
                applySettings(Arrays.copyOfRange(step, 1, step.length));
                break;
            case "tab":
                clickTabAction(step[1], step[2]);
                break;
            case "wait":
                break;
            case "gutter":
                String[] place = step[1].split(":");
                VirtualFile source = findFile(place[0]);
                if (source == null) {
                    throw new IllegalArgumentException("No file " + place[0]);
                }
                GutterAndPopups.gutter(project, source, place.length > 1 ? Integer.parseInt(place[1]) : -1);
                break;
            case "popup":
                List<Component> tabs = new ArrayList<>();
                for (Content tab : getToolWindow().getContentManager().getContents()) {
                    tabs.add(tab.getComponent());
                }
                GutterAndPopups.click(tabs, String.join(" ", Arrays.copyOfRange(step, 1, step.length)));
                break;
            case "run":
                runConfiguration(step[1], step[2]);
                break;
            case "configure":
                configureRunner(step[1], step[2], Arrays.copyOfRange(step, 3, step.length));
                break;
            case "row":
                pressEnterOnRow(String.join(" ", Arrays.copyOfRange(step, 1, step.length)));
                break;
            case "close":
                ProjectManager.getInstance().closeProject(project);
                break;
            default:
                throw new IllegalArgumentException("Unknown step " + step[0]);
        }
    }

    /** Lets queued Swing work and ZendeNo's replies finish; a wait step waits its time first. */
    private void flush() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(40);
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    public void waitFor(long millis) throws Exception {
        Thread.sleep(millis);
        flush();
    }

    /**
     * Runs an application configuration of the main class with the executor (Run, Profile, ...): the runner
     * comes from the plug-ins, and a failed start is shown as the IDE shows it.
     */
    private void runConfiguration(String executorId, String mainClass) {
        ApplicationConfiguration configuration = applicationConfiguration(mainClass);
        Executor executor = executor(executorId);
        ProgramRunner<?> runner = runner(executorId, configuration);
        System.out.println("[ide] " + executor.getStartActionText().replace("&", "") + " '" + configuration.getName() + "' with runner " + runner.getRunnerId());
        ExecutionEnvironment environment = new ExecutionEnvironment(configuration, executor, project,
                runner.createConfigurationData(() -> configuration));
        try {
            // The configuration starts with no before-launch tasks, while a new application
            // configuration in the IDE builds the project first.
            runner.execute(environment);
        } catch (ExecutionException e) {
            Messages.showErrorDialog(project, String.valueOf(e.getMessage()), "Error running '" + configuration.getName() + "'");
        }
    }

    private ApplicationConfiguration applicationConfiguration(String mainClass) {
        ApplicationConfiguration configuration = new ApplicationConfiguration(mainClass.substring(mainClass.lastIndexOf('.') + 1), project);
        configuration.setMainClassName(mainClass);
        return configuration;
    }

    private static Executor executor(String executorId) {
        return PluginExtension.instances("com.intellij.executor", Executor.class).stream()
                .filter(e -> e.getId().equals(executorId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No executor " + executorId));
    }

    private static ProgramRunner<?> runner(String executorId, ApplicationConfiguration configuration) {
        ProgramRunner<?> runner = ProgramRunner.getRunner(executorId, configuration);
        if (runner == null) {
            throw new IllegalArgumentException("No runner for " + executorId);
        }
        return runner;
    }

    /**
     * Run > Edit Configurations: the executor's runner tab of an application configuration of the main class. Sets
     * fields by label and applies, then shows the settings read back into a new tab.
     */
    @SuppressWarnings("unchecked")
    private void configureRunner(String executorId, String mainClass, String[] values) {
        ApplicationConfiguration configuration = applicationConfiguration(mainClass);
        Executor executor = executor(executorId);
        ProgramRunner<RunnerSettings> runner = (ProgramRunner<RunnerSettings>) runner(executorId, configuration);
        RunnerSettings settings = runner.createConfigurationData(() -> configuration);
        String title = "[run configuration " + configuration.getName() + ", " + executorId + " tab]";
        SettingsEditor<RunnerSettings> editor = runner.getSettingsEditor(executor, configuration);
        editor.resetFrom(settings);
        System.out.println(title);
        printFields(editor.getComponent(), "  ");
        for (String value : values) {
            int split = value.indexOf('=');
            setField(editor.getComponent(), value.substring(0, split), value.substring(split + 1));
        }
        try {
            editor.applyTo(settings);
        } catch (ConfigurationException e) {
            System.out.println("[dialog Run/Debug Configurations] " + e.getMessage());
            return;
        }
        SettingsEditor<RunnerSettings> readBack = runner.getSettingsEditor(executor, configuration);
        readBack.resetFrom(settings);
        System.out.println(title + " applied");
        printFields(readBack.getComponent(), "  ");
    }

    /** Presses Enter on the row of a ZendeNo tab's table whose first cell contains the text (the selected tab first). */
    private void pressEnterOnRow(String text) {
        List<Content> tabs = new ArrayList<>(Arrays.asList(getToolWindow().getContentManager().getContents()));
        tabs.remove(getToolWindow().getContentManager().getSelectedContent());
        tabs.add(0, getToolWindow().getContentManager().getSelectedContent());
        for (Content tab : tabs) {
            List<Component> components = new ArrayList<>();
            flatten(tab.getComponent(), components);
            for (Component c : components) {
                if (!(c instanceof JTable)) {
                    continue;
                }
                JTable table = (JTable) c;
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (String.valueOf(table.getValueAt(row, 0)).contains(text)) {
                        table.setRowSelectionInterval(row, row);
                        System.out.println("[tab " + tab.getDisplayName() + "] Enter on row " + table.getValueAt(row, 0));
                        Object enter = table.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
                        table.getActionMap().get(enter).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("No table row " + text);
    }

    private void runAction(String id, String location) {
        AnAction action = ActionManager.getInstance().getAction(id);
        if (action == null) {
            throw new IllegalArgumentException("No action " + id);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(CommonDataKeys.PROJECT.getName(), project);
        if (location != null) {
            String[] parts = location.split(":");
            VirtualFile file = findFile(parts[0]);
            if (file == null) {
                throw new IllegalArgumentException("No file " + parts[0]);
            }
            data.put(CommonDataKeys.VIRTUAL_FILE.getName(), file);
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile != null) {
                data.put(CommonDataKeys.PSI_FILE.getName(), psiFile);
                int offset = offset(psiFile.getText(), parts.length > 1 ? Integer.parseInt(parts[1]) : 1,
                        parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
                data.put("caretOffset", offset);
                data.put(CommonDataKeys.EDITOR.getName(), FileEditorManager.getInstance(project)
                        .openTextEditor(new com.intellij.openapi.fileEditor.OpenFileDescriptor(project, file, offset), true));
                data.put(CommonDataKeys.PSI_ELEMENT.getName(), psiFile.findElementAt(offset));
            }
        }
        AnActionEvent event = AnActionEvent.createFromDataContext("MainMenu", action.getTemplatePresentation().clone(),
                DataContext.of(data, null));
        action.update(event);
        Presentation presentation = event.getPresentation();
        if (!presentation.isEnabled() || !presentation.isVisible()) {
            System.out.println("[action] " + id + " is disabled");
            return;
        }
        action.actionPerformed(event);
        System.out.println("[action] " + id + " (" + presentation.getText() + ") performed");
    }

    /** The offset of a 1-based line and column in the text. */
    private static int offset(String text, int line, int column) {
        int offset = 0;
        for (int l = 1; l < line && offset >= 0; l++) {
            offset = text.indexOf('\n', offset) + 1;
        }
        return Math.min(Math.max(offset, 0) + column - 1, text.length());
    }

    private void applySettings(String[] values) throws Exception {
        // Only application-level pages are shown; the IDE's settings dialog also lists
        // projectConfigurable pages.
        for (PluginExtension extension : PluginExtension.all("com.intellij.applicationConfigurable")) {
            Configurable configurable = (Configurable) extension.getInstance();
            JComponent component = configurable.createComponent();
            configurable.reset();
            System.out.println("[settings " + configurable.getDisplayName() + "]");
            printFields(component, "  ");
            boolean set = false;
            for (String value : values) {
                int split = value.indexOf('=');
                set |= setField(component, value.substring(0, split), value.substring(split + 1));
            }
            if (!set) {
                configurable.disposeUIResources();
                continue;
            }
            System.out.println("[settings " + configurable.getDisplayName() + "] modified: " + configurable.isModified());
            try {
                configurable.apply();
                saveSettings();
                System.out.println("[settings " + configurable.getDisplayName() + "] applied");
                printFields(component, "  ");
            } catch (ConfigurationException e) {
                System.out.println("[dialog Settings] " + e.getMessage());
            }
            configurable.disposeUIResources();
        }
    }

    private static void printFields(Container container, String indent) {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component c = components[i];
            if (c instanceof JLabel) {
                System.out.println(indent + ((JLabel) c).getText());
            } else if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null && !((AbstractButton) c).getText().equals("...")) {
                System.out.println(indent + "[" + (((AbstractButton) c).isSelected() ? "x" : " ") + "] " + ((AbstractButton) c).getText());
            } else if (c instanceof JTextComponent) {
                System.out.println(indent + "  [" + ((JTextComponent) c).getText() + "]");
            } else if (c instanceof JComboBox) {
                System.out.println(indent + "  <" + ((JComboBox<?>) c).getSelectedItem() + ">");
            } else if (c instanceof Container) {
                printFields((Container) c, indent);
            }
        }
    }

    /** Sets the check box with this text, or the text field or choice that follows the label with this text. */
    private static boolean setField(Container container, String label, String value) {
        List<Component> flat = new ArrayList<>();
        flatten(container, flat);
        for (int i = 0; i < flat.size(); i++) {
            Component c = flat.get(i);
            if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).setSelected(Boolean.parseBoolean(value));
                return true;
            }
            if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
                for (int j = i + 1; j < flat.size(); j++) {
                    if (flat.get(j) instanceof JComboBox) {
                        JComboBox<?> box = (JComboBox<?>) flat.get(j);
                        for (int k = 0; k < box.getItemCount(); k++) {
                            if (value.equals(String.valueOf(box.getItemAt(k)))) {
                                box.setSelectedIndex(k);
                                return true;
                            }
                        }
                        throw new IllegalArgumentException("No choice " + value + " for " + label);
                    }
                    if (flat.get(j) instanceof JTextComponent) {
                        ((JTextComponent) flat.get(j)).setText(value);
                        return true;
                    }
                }
            }
        }
        throw new IllegalArgumentException("No field " + label);
    }

    private static void flatten(Container container, List<Component> result) {
        for (Component c : container.getComponents()) {
            result.add(c);
            if (c instanceof Container) {
                flatten((Container) c, result);
            }
        }
    }

    private void clickTabAction(String title, String actionName) {
        Content content = getToolWindow().getContentManager().findContent(title);
        if (content == null) {
            throw new IllegalArgumentException("No tab " + title);
        }
        ActionToolbar toolbar = findToolbar(content.getComponent());
        toolbar.updateActionsImmediately();
        AnAction action = ActionManager.getInstance().getAction(actionName);
        for (AnAction candidate : toolbar.getActions()) {
            if (candidate == action || actionName.equals(toolbar.getPresentation(candidate).getText())) {
                boolean ran = toolbar.perform(candidate);
                System.out.println("[tab " + title + "] " + toolbar.getPresentation(candidate).getText() + (ran ? " clicked" : " is disabled"));
                return;
            }
        }
        throw new IllegalArgumentException("No action " + actionName + " on the toolbar of " + title);
    }

    private static ActionToolbar findToolbar(Component component) {
        if (component instanceof JComponent && ActionToolbar.findToolbar((JComponent) component) != null) {
            return ActionToolbar.findToolbar((JComponent) component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                ActionToolbar toolbar = findToolbar(child);
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------
    // what the IDE shows

    /** Prints the ZendeNo tool window: its tabs, the selected one, each tab's toolbar and the texts it shows. */
    public String describeToolWindow() throws Exception {
        StringBuilder out = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            ToolWindow toolWindow = getToolWindow();
            if (toolWindow == null) {
                out.append("[tool window ").append(TOOL_WINDOW_ID).append("] not registered\n");
                return;
            }
            Content[] contents = toolWindow.getContentManager().getContents();
            out.append("[tool window ").append(TOOL_WINDOW_ID).append("] ").append(contents.length).append(" tab(s)")
                    .append(toolWindow.isVisible() ? ", shown" : "").append('\n');
            for (Content content : contents) {
                out.append("  tab \"").append(content.getDisplayName()).append('"')
                        .append(content == toolWindow.getContentManager().getSelectedContent() ? " (selected)" : "").append('\n');
                ActionToolbar toolbar = findToolbar(content.getComponent());
                if (toolbar != null) {
                    toolbar.updateActionsImmediately();
                    out.append("    toolbar:");
                    Component[] buttons = toolbar.getComponent().getComponents();
                    List<AnAction> actions = toolbar.getActions();
                    for (int i = 0; i < actions.size(); i++) {
                        AnAction action = actions.get(i);
                        Presentation p = toolbar.getPresentation(action);
                        List<String> label = new ArrayList<>();
                        if (p.getText() == null) {
                            collectTexts(buttons[i], null, label);
                        }
                        String text = p.getText() == null ? String.join(" ", label) : p.getText();
                        out.append(action instanceof Separator ? " |" : " [" + text + (p.isEnabled() ? "" : ", disabled")
                                + (Boolean.TRUE.equals(p.getClientProperty("selected")) ? ", on" : "") + "]");
                    }
                    out.append('\n');
                }
                List<String> texts = new ArrayList<>();
                collectTexts(content.getComponent(), toolbar == null ? null : toolbar.getComponent(), texts);
                if (!texts.isEmpty()) {
                    out.append("    shows: ").append(String.join(" / ", texts)).append('\n');
                }
            }
        });
        return out.toString();
    }

    private static void collectTexts(Component component, Component skip, List<String> texts) {
        if (component == skip || !component.isVisible()) {
            return;
        }
        if (component instanceof JLabel && ((JLabel) component).getText() != null && !((JLabel) component).getText().isEmpty()) {
            texts.add(((JLabel) component).getText());
        }
        if (component instanceof javax.swing.JTable && ((javax.swing.JTable) component).getRowCount() > 0) {
            javax.swing.JTable table = (javax.swing.JTable) component;
            List<String> rows = new ArrayList<>();
            for (int row = -1; row < table.getRowCount(); row++) {
                List<String> cells = new ArrayList<>();
                for (int column = 0; column < table.getColumnCount(); column++) {
                    cells.add(row < 0 ? table.getColumnName(column) : String.valueOf(table.getValueAt(row, column)));
                }
                rows.add(String.join(" | ", cells) + (table.isRowSelected(Math.max(row, 0)) && row >= 0 ? " (selected)" : ""));
            }
            texts.add("table " + String.join(" // ", rows));
        } else try {
            Method emptyText = component.getClass().getMethod("getEmptyText");
            Object status = emptyText.invoke(component);
            Object text = status == null ? null : status.getClass().getMethod("getText").invoke(status);
            if (text != null && !text.toString().isEmpty()) {
                texts.add(text.toString());
            }
        } catch (ReflectiveOperationException ignored) {
            // a component without an empty text
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectTexts(child, skip, texts);
            }
        }
    }

    /** Paints the ZendeNo tool window as the IDE would draw it. */
    public void paintToolWindow(File png) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                JComponent component = getToolWindow().getComponent();
                component.setSize(900, 420);
                layout(component);
                BufferedImage image = new BufferedImage(900, 420, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                component.paint(graphics);
                graphics.dispose();
                ImageIO.write(image, "png", png);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        System.out.println("[ide] tool window painted to " + png);
    }

    private static void layout(Component component) {
        component.doLayout();
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                layout(child);
            }
        }
    }

    /** Saves the settings and disposes the project and the application. */
    public void close() throws Exception {
        saveSettings();
        Disposer.dispose(root);
    }

    // ---------------------------------------------------------------------------------------------------------

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Map<String, String> attributes(Element element) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return attributes;
    }

    private static String text(Element parent, String tag) {
        List<Element> elements = children(parent, tag);
        return elements.isEmpty() ? "" : elements.get(0).getTextContent().trim();
    }

    private static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        List<String> arguments = new ArrayList<>(Arrays.asList(args));
        File png = null;
        if (arguments.size() > 1 && arguments.get(0).equals("--png")) {
            png = new File(arguments.get(1));
            arguments = arguments.subList(2, arguments.size());
        }
        if (arguments.size() < 2) {
            System.err.println("usage: PluginHost [--png <file>] <project folder> <step> [+ <step> ...]");
            System.exit(2);
        }
        int status = 0;
        PluginHost host = open(new File(arguments.get(0)));
        try {
            List<String> step = new ArrayList<>();
            for (String argument : arguments.subList(1, arguments.size())) {
                if (argument.equals("+")) {
                    runStep(host, step);
                    step.clear();
                } else {
                    step.add(argument);
                }
            }
            runStep(host, step);
            System.out.print(host.describeToolWindow());
            if (png != null) {
                host.paintToolWindow(png);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            status = 1;
        } finally {
            host.close();
        }
        System.exit(status);
    }

    private static void runStep(PluginHost host, List<String> step) throws Exception {
        if (step.isEmpty()) {
            return;
        }
        host.perform(step.toArray(new String[0]));
        if (step.get(0).equals("wait")) {
            host.waitFor(Long.parseLong(step.get(1)));
        }
    }
}
