/*
 * Launches a NetBeans project or a single Java class with a profiling agent attached, and undoes
 * the configuration edits once the session ends. runProfiled does its work on a progress worker in
 * a fixed order: it locates the executable and builds agent options with a fresh port. It then
 * edits one launch configuration chosen from the properties (Maven nbactions.xml, freeform
 * ide-targets.xml, a Tomcat setenv script, GlassFish domain.xml, or run.jvmargs for a single
 * class), registers a cleanup handler, connects the connector and finally runs the build on the
 * event thread. The Properties object is shared state: preparation writes file paths and flags
 * into it, and the cleanup handler later reads them back to restore files. The same instance also
 * receives the connector's output, error and navigation callbacks.
 */
package com.zendeno.integrations.netbeans.launch;

import com.zendeno.integrations.common.IntegrationUtil;
import com.zendeno.integrations.commands.LoadSnapshotCommand;
import com.zendeno.integrations.commands.NavigationCommand;
import com.zendeno.integrations.commands.RemoteProfilingCommand;
import com.zendeno.integrations.handlers.CleanupHandler;
import com.zendeno.integrations.handlers.ErrorHandler;
import com.zendeno.integrations.handlers.NavigationHandler;
import com.zendeno.integrations.handlers.OutputHandler;
import com.zendeno.integrations.netbeans.ZendeNoModule;
import com.zendeno.integrations.netbeans.actions.ActionUtil;
import com.zendeno.integrations.launcher.IdeConnector;
import com.zendeno.integrations.platform.PlatformUtil;
import com.zendeno.integrations.util.AppActivator;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.tools.ant.module.api.support.ActionUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.ElementFilter;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

/**
 * Serves both as the launcher and as the output, error and navigation handler passed to the
 * connector it creates.
 */
public class ProfilingRunner implements OutputHandler, ErrorHandler, NavigationHandler {
    /**
     * Key in the "jvms" preference node holding the executable's last-modified time; when it
     * differs, every cached agent-argument entry is dropped.
     */
    private static final String TIMESTAMP_KEY = "timestamp";

    /**
     * These keys are written into the run properties during preparation and read back by the
     * cleanup handler to find the files it must delete or restore.
     */
    public static final String SETENV_FILE_KEY = "zendeno.setenvFile";
    public static final String SETENV_FILE_DELETE_KEY = "zendeno.setenvFileDelete";
    public static final String RESTORE_GLASSFISH_KEY = "zendeno.restoreGlassfishConfig";
    public static final String GLASSFISH_CONFIG_FILE_KEY = "zendeno.glassfishConfigFile";
    public static final String GLASSFISH_CONFIG_BACKUP_KEY = "zendeno.glassfishConfigBackupFile";

    /**
     * removeProfilerBlock only matches these when they appear after column zero, which the "rem "
     * and "# " prefixes written by updateTomcatSetenv guarantee.
     */
    public static final String BEGIN_MARKER = "zendeno begin";
    public static final String END_MARKER = "zendeno end";

    /**
     * Bound to this instance as its handler; its executable path stays unset until
     * attachToExecutable succeeds, and later steps read that path.
     */
    IdeConnector connector = SessionFactory.createSession(this);

    /**
     * Pairs the chosen port with the agent option string, in which the ${PARAM} placeholder has
     * already been replaced by port=N.
     */
    class AgentOptions {
        private int port;
        private String agentOptions;

        private AgentOptions(int port, String agentOptions) {
            this.port = port;
            this.agentOptions = agentOptions;
        }

        public int getPort() {
            return port;
        }
        
        public String getAgentOptions() {
            return agentOptions;
        }
    }

    /**
     * Output lines from the connector are discarded.
     */
    @Override
    public void log(String line) {
    }

    @Override
    public void showError(String message, Exception e) {
        // The window is raised first so the error dialog appears over the IDE; when an exception
        // is given, its message follows the text after a colon and line break.
        bringWindowToFront();
        ZendeNoModule.error(message + (e == null? "" : ":\n"+e.getMessage()));
    }

    @Override
    public boolean navigateTo(NavigationCommand cmd) {
        // Blocks the calling thread until JavaSourceHelper puts its result into the one-slot
        // queue; interruption prints the trace and reports failure.
        bringWindowToFront();
        BlockingQueue<Boolean> successQueue = new ArrayBlockingQueue<Boolean>(1);
        JavaSourceHelper.navigateToSource(cmd.getPackageName(), cmd.getClassName(), cmd.getMethodName(), cmd.getMethodSignature(), successQueue);
        try {
            return successQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Must succeed before any step that reads connector.getExecutablePath(); a null, empty or
     * nonexistent path shows an error and returns false.
     */
    final boolean attachToExecutable() {
        String profiler = ZendeNoModule.getZendeNoExecutable();
        if (profiler == null || profiler.length() == 0 || !new File(profiler).exists()) {
            // The exception only carries the offending path as its message, so the path (or
            // "null") appears in the error text.
            showError("The ZendeNo executable could not be found.\n" +
                      "Please repeat the IDE integration in the ZendeNo GUI.", new NullPointerException(profiler));
            return false;
        }
        connector.setExecutablePath(profiler);
        return true;
    }
    
    public void runProfiled(
        final DataObject dataObject,
        final String sessionName,
        final Properties properties, final Project project, final Properties runProperties, final String[] targets) {
        // Every step runs inside the progress task, and each failure returns early without
        // starting the build.
        ZendeNoModule.runWithProgress(new Runnable() {
            public void run() {
                if (!attachToExecutable()) return;
                // Options are prepared before the build script because each configuration edit
                // embeds the agent arguments with their port.
                AgentOptions options = prepareAgentOptions();
                final String buildScript = prepareBuildScript(dataObject, properties, project, runProperties, options.getAgentOptions());
                if (buildScript == null) return;
                // Registered only after preparation succeeded, so the handler restores exactly the
                // files whose paths were recorded in properties.
                connector.addCleanupHandler(new CleanupHandler() {
                    @Override
                    public void cleanup() {
                        restoreEnvironment(properties);
                    }
                });
                // The profiler is told the session name and port before the target is launched.
                if (sendRemoteCommand(sessionName, options) == null) return;
                // The build is posted to the AWT event thread rather than run on the progress
                // worker.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        runAntTarget(properties, project, targets, buildScript);
                    }
                });
            }
        });
    }

    /**
     * Undoes the setenv edit first, then copies back any backed-up XML file.
     */
    private void restoreEnvironment(Properties properties) {
        restoreSetenvFile(properties);
        restoreGlassfishConfig(properties);
    }
    
    private void restoreSetenvFile(Properties properties) {
        String setenvFileName = properties.getProperty(SETENV_FILE_KEY);
        // Nothing happens unless updateTomcatSetenv recorded a file; the delete flag means it
        // created the file, so it is removed instead of edited.
        if (setenvFileName != null) {
            File setenvFile = new File(setenvFileName);
            if (properties.getProperty(SETENV_FILE_DELETE_KEY) != null) {
                setenvFile.delete();
            }
            else {
                LinkedList<String> lines = IntegrationUtil.readLines(setenvFile, this);
                removeProfilerBlock(lines);
                IntegrationUtil.writeLines(lines, setenvFile, this);
            }
        }
    }

    private void restoreGlassfishConfig(Properties properties) {
        // backupFile sets these keys for both domain.xml and nbactions.xml, so this restores
        // whichever file was backed up.
        if (properties.getProperty(RESTORE_GLASSFISH_KEY) != null) {
            File glassfishConfigBackupFile = new File(properties.getProperty(GLASSFISH_CONFIG_BACKUP_KEY));
            File glassfishConfigFile = new File(properties.getProperty(GLASSFISH_CONFIG_FILE_KEY));
            if (glassfishConfigFile.exists() && glassfishConfigBackupFile.exists()) {
                try {
                    // The backup is deleted only after a successful copy; an IOException leaves
                    // both files as they are.
                    IntegrationUtil.copyFile(glassfishConfigBackupFile, glassfishConfigFile);
                    glassfishConfigBackupFile.delete();
                }
                catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Example: ["a", "# zendeno begin", "JAVA_OPTS=…", "# zendeno end", "b"] becomes ["a", "b"];
     * the end line is removed because removal happens before the flag is cleared, and a marker at
     * index 0 is not matched.
     */
    private void removeProfilerBlock(LinkedList<String> lines) {
        boolean started = false;
        ListIterator<String> lineIterator = lines.listIterator();
        while (lineIterator.hasNext()) {
            String s = lineIterator.next();
            if (s.indexOf(BEGIN_MARKER) > 0) started = true;
            if (started) lineIterator.remove();
            if (s.indexOf(END_MARKER) > 0) started = false;
        }
    }

    /**
     * Returns the build file name, relative to the project directory, that runAntTarget should
     * use, or null after an error was reported.
     */
    private String prepareBuildScript(final DataObject dataObject, final Properties properties, final Project project, final Properties runProperties, final String agentArgs) {
        String binDir = IntegrationUtil.getBinDir(connector.getExecutablePath());
        // The native library directory is the executable's bin directory plus a platform
        // subdirectory chosen from the agent library named in the arguments.
        String nativeLibraryPath = binDir + File.separator + com.zendeno.integrations.util.PlatformUtil.getPlatformDir(com.zendeno.integrations.util.PlatformUtil.parseAgentLibrary(agentArgs));
        String targetFilename = "build.xml";

        // A null dataObject means the whole project is launched; otherwise a single class is run.
        if (dataObject == null) {
            if (properties.getProperty("zendeno.mavenProject") != null) {
                if (! updateNbActions(project, properties, agentArgs)) return null;
            }
            else if (properties.getProperty("zendeno.freeformProject") != null) {
                if (! updateIdeTargets(properties, project, agentArgs, nativeLibraryPath)) return null;
                // Only freeform projects use ide-targets.xml; every other case keeps build.xml.
                targetFilename = "nbproject/ide-targets.xml";
            }
            else {
                String serverType = properties.getProperty("zendeno.serverType");
                if ("tomcat".equals(serverType)) {
                    if (! updateTomcatSetenv(properties, agentArgs, nativeLibraryPath)) return null;
                }
                else if ("glassfish".equals(serverType)) {
                    if (! updateGlassfish(properties, agentArgs)) return null;
                }
                else {
                    ZendeNoModule.error("Internal error. Unknown server type \"" + serverType + "\".");
                    return null;
                }
            }
        }
        else {
            if (! prepareJavaRun(dataObject, runProperties, properties, agentArgs, nativeLibraryPath)) return null;
        }
        return targetFilename;
    }

    /**
     * The session name is passed in two argument positions together with the agent port; the
     * return value is simply the agent option string.
     */
    private String sendRemoteCommand(String sessionName, AgentOptions options) {
        RemoteProfilingCommand command = new RemoteProfilingCommand(true,
                                                                    sessionName,
                                                                    null, null,
                                                                    sessionName,
                                                                    null, options.getPort());
        connector.connect(command);

        return options.getAgentOptions();
    }

    public void loadSnapshot(final File file) {
        // Reuses the same executable check, then asks the connector to open the snapshot file.
        ZendeNoModule.runWithProgress(new Runnable() {
            public void run() {
                if (!attachToExecutable()) return;
                connector.connect(new LoadSnapshotCommand(file, true));
            }
        });
    }

    // Agent arguments are cached per JDK path and discarded when the file's timestamp changes
    private String resolveAgentArgs(String jdkPath) {
        // Example: after the executable is replaced, its lastModified value changes, so every key
        // (including the old timestamp) is removed and the new timestamp stored; the lookup below
        // then misses and queries the connector.
        Preferences prefs = NbPreferences.forModule(ZendeNoModule.class).node("jvms");
        try {
            String savedTimestamp = prefs.get(TIMESTAMP_KEY, "");
            String executablePath = connector.getExecutablePath();
            // With no executable path the cache is never invalidated.
            if (executablePath != null) {
                String currentTimestamp = String.valueOf(new File(executablePath).lastModified());
                if (! currentTimestamp.equals(savedTimestamp)) {
                    String[] keys = prefs.keys();
                    for (String key : keys) {
                        prefs.remove(key);
                    }
                    prefs.put(TIMESTAMP_KEY, currentTimestamp);
                }
            }
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        String value = prefs.get(jdkPath, null);
        if (value == null) {
            value = connector.vmArgumentsFor(jdkPath);
            // A null answer is not cached, so the connector is asked again on the next run.
            if (value != null) {
                prefs.put(jdkPath, value);
            }
        }
        return value;
    }

    /**
     * The caller passes its runProperties as defProperties and its properties as runProperties, so
     * existing JVM args are read from the former and the result lands in the Ant properties.
     */
    private boolean prepareJavaRun(DataObject dataObject,
                                   Properties defProperties, Properties runProperties,
                                   String agentArgs,
                                   String nativeLibraryPath) {
        if (! JavaSourceHelper.isJavaSource(dataObject.getPrimaryFile())) {
            ZendeNoModule.error("The selected node does not seem to be a valid Java source file.");
            return false;
        }

        if (!JavaSourceHelper.isRunnable(dataObject)) {
            ZendeNoModule.notify("The selected class is not runnable.");
            return false;
        }

        // Example: agent args "X" and existing "-Xmx1g" give "X -Xmx1g"; with no existing args the
        // result is just "X", with no trailing space.
        String currentJvmArgs = defProperties.getProperty("run.jvmargs", "");
        if (currentJvmArgs.length() > 0) {
            currentJvmArgs = " " + currentJvmArgs;
        }
        runProperties.setProperty("run.jvmargs", agentArgs + currentJvmArgs);
        // The working directory is changed only on Windows when the native library directory is
        // not already on PATH.
        if (PlatformUtil.isWindows() && isNotOnPath(nativeLibraryPath)) {
            runProperties.setProperty("work.dir", nativeLibraryPath);
        }
        return true;
    }

    /**
     * An earlier profile-zendeno target is removed first, so repeated runs do not accumulate
     * copies. The new target is a clone of debug-nb with the debugger arguments replaced by
     * ${zendeno.vmArgs}. Those values are supplied through antProperties when the target runs.
     */
    private boolean updateIdeTargets(Properties antProperties, Project project, String agentArgs, String nativeLibraryPath) {
        // The file is edited in place and, unlike nbactions.xml and domain.xml, no backup is
        // recorded for it.
        File file = FileUtil.toFile(project.getProjectDirectory().getFileObject("nbproject/ide-targets.xml"));
        Document document = loadXmlDocument(file);
        if (document == null) return false;

        Element e = findTargetElement(document, "profile-zendeno");
        // Removes a target left over from a previous run so that only one copy exists.
        if (e != null) e.detach();
        
        Element debug = findTargetElement(document, "debug-nb");
        if (debug == null) {
            ActionUtil.debugErrorMessage();
            return false;
        }

        // JDOM's clone is a deep copy, so stripping arguments below leaves debug-nb itself
        // unchanged.
        Element profile = debug.clone();
        profile.setAttribute("name", "profile-zendeno");

        // The Ant property supplies the value that replaces the ${zendeno.vmArgs} placeholder
        // written into the cloned target.
        antProperties.setProperty("zendeno.vmArgs", agentArgs);

        boolean setDir = false;
        if (PlatformUtil.isWindows() && isNotOnPath(nativeLibraryPath)) {
            setDir = true;
            antProperties.setProperty("zendeno.workDir", nativeLibraryPath);
        }

        stripAgentArgs(profile, setDir);
        
        // The new target becomes a sibling of debug-nb at the end of the same parent.
        debug.getParentElement().addContent(profile);

        if (! saveXmlDocument(document, file)) return false;
        
        return true;
    }

    /**
     * Scans the environment for a key equal to PATH ignoring case; if none exists, the directory
     * is treated as absent.
     */
    private boolean isNotOnPath(String binDir) {
        Map<String, String> environment = com.zendeno.integrations.util.PlatformUtil.getEnvironment();
        for (Map.Entry<String, String> entry : environment.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("PATH")) {
                String value = entry.getValue();
                // A case-insensitive substring test: with PATH "c:\p\bin\win64;c:\win" and binDir
                // "C:\P\bin\win64", the directory counts as present and false is returned.
                return value == null || !value.toLowerCase().contains(binDir.toLowerCase());
            }
        }
        return true;
    }

    /**
     * Searches only direct target children of the root and returns the first whose name attribute
     * matches, or null.
     */
    private Element findTargetElement(Document document, String name) {
        List<Element> contents = document.getRootElement().getChildren("target");
        for (Element e : contents) {
            if (name.equals(e.getAttributeValue("name"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Only jvmarg elements with a value attribute are touched. The -Xdebug entry becomes
     * line="${zendeno.vmArgs}". With setDir, its parent also gets dir="${zendeno.workDir}".
     * The other debugger arguments are removed through the iterator while walking the descendants.
     */
    private void stripAgentArgs(Element e, boolean setDir) {
        // Removal goes through the descendant iterator itself, so the tree can change while it is
        // being walked.
        Iterable<Element> descendants = e.getDescendants(new ElementFilter());
        for (Iterator<Element> it = descendants.iterator(); it.hasNext();) {
            Element element = it.next();
            if (element.getName().equals("jvmarg")) {
                String value = element.getAttributeValue("value");
                if (value == null) continue;
                if (value.equals("-Xdebug")) {
                    element.removeAttribute("value");
                    element.setAttribute("line", "${zendeno.vmArgs}");
                    // The dir attribute goes on the jvmarg's parent, the task that launches the
                    // JVM.
                    if (setDir) element.getParentElement().setAttribute("dir", "${zendeno.workDir}");
                }
                else if (value.equals("-Xnoagent") || value.equals("-Djava.compiler=none") || value.startsWith("-Xrunjdwp:")) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Parsing does not validate; any exception closes the stream, reports the file path and
     * returns null.
     */
    protected Document loadXmlDocument(File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            BufferedInputStream xmlInputStream = new BufferedInputStream(inputStream);
            SAXBuilder sb = new SAXBuilder();
            sb.setXMLReaderFactory(XMLReaders.NONVALIDATING);
            Document document = sb.build(xmlInputStream);
            inputStream.close();
            return document;
        } catch (Exception ex) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        ZendeNoModule.error("Error while reading " + file.getPath());
        return null;
    }

    /**
     * The whole file is rewritten in pretty format, so its original whitespace and layout are not
     * kept.
     */
    protected boolean saveXmlDocument(Document document, File file) {
        Format format = Format.getPrettyFormat();
        XMLOutputter xmlOutput = new XMLOutputter(format);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            xmlOutput.output(document, outputStream);
        } catch (IOException ex) {
            // On a write failure the user is asked to make the file writable, and false is
            // returned after the stream is closed.
            ZendeNoModule.error("Error writing " + file.getPath() + "\n\nPlease make that file writable.");
            return false;
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return true;
    }

    private boolean updateTomcatSetenv(Properties properties, String agentArgs, String nativeLibraryPath) {
        String tomcatHome = properties.getProperty("zendeno.tomcatHome");
	    File binDir;
	    // Without an explicit Tomcat home, the module's own Tomcat bin directory is used; null
	    // there means no Tomcat was found.
	    if (tomcatHome == null) {
	        binDir = ZendeNoModule.getTomcatBinDir();
	    }
	    else {
	        binDir = new File(tomcatHome, "bin");
	    }
	    if (binDir == null) {
            ZendeNoModule.error("No Tomcat found.");
	        return false;
	    }
	    // A missing bin directory is created; failure to create it, or a bin directory without
	    // write access, ends preparation.
	    if (!binDir.exists() && !binDir.mkdirs()) {
	        ZendeNoModule.error("The Tomcat base directory \"" + tomcatHome + "\" cannot be created.");
	        return false;
	    }
	    if (!binDir.canWrite()) {
	        ZendeNoModule.error("Cannot write to the Tomcat bin directory \"" + tomcatHome + "\"");
	        return false;
	    }

        boolean isWindows = PlatformUtil.isWindows();
        String setenvFileName = "setenv." + (isWindows? "bat" : "sh");
        File setenvFile = new File(binDir, setenvFileName);
        // The path is recorded before writing so cleanup can find the file even if writing fails
        // partway.
        properties.put(SETENV_FILE_KEY, setenvFile.getPath());

        List<String> lines;
        if (setenvFile.exists()) {
            lines = IntegrationUtil.readLines(setenvFile, this);
        }
        else {
            // Marks the script as created here, so cleanup deletes it instead of stripping the
            // block.
            properties.put(SETENV_FILE_DELETE_KEY, "true");
            lines = new LinkedList<String>();
        }
        // A null result from reading ends preparation.
        if (lines == null) return false;
        // Each block prepends the agent args to JAVA_OPTS; the Unix block also prepends the native
        // library directory to the platform's library path variable and exports both.
        if (isWindows) {
            lines.add("rem zendeno begin");
            lines.add("set \"JAVA_OPTS=" + agentArgs + " %JAVA_OPTS%\"");
            lines.add("rem zendeno end");
        }
        else {
            lines.add("# zendeno begin");
            lines.add("JAVA_OPTS=\"" + agentArgs + " $JAVA_OPTS\"");
            String pathVarName = com.zendeno.integrations.util.PlatformUtil.getLibraryPathVariableName();
            lines.add(pathVarName + "=\"" + nativeLibraryPath + ":$" + pathVarName + "\"");
            lines.add("export JAVA_OPTS " + pathVarName);
            lines.add("# zendeno end");
        }

        if (! IntegrationUtil.writeLines(lines, setenvFile, this)) return false;
        return true;
    }

    private boolean updateNbActions(Project project, Properties properties, String agentArgs) {
        // The backup is taken before any edit, and it records the restore keys that cleanup uses
        // to copy the original back.
        File file = FileUtil.toFile(project.getProjectDirectory().getFileObject("nbactions.xml"));

        // backup
        if (backupFile(file, properties) == null) return false;

        Document document = loadXmlDocument(file);
        if (document == null) return false;

        if (! updateExecArgs(document, agentArgs)) return false;

        if (! saveXmlDocument(document, file)) return false;

        return true;
    }

    private boolean updateExecArgs(Document document, String agentArgs) {
        Element actionElement = findRunAction(document.getRootElement());
        if (actionElement == null) {
            reportUnexpectedXml("action");
            return false;
        }
        Element propertiesElement = actionElement.getChild("properties");
        if (propertiesElement == null) {
            reportUnexpectedXml("properties");
            return false;
        }

        Element execArgsProperty = propertiesElement.getChild("exec.args");
        if (execArgsProperty == null) {
            reportUnexpectedXml("exec.args");
            return false;
        }
        // Example: exec.args "-classpath %classpath Main" with agent args "X" becomes "X
        // -classpath %classpath Main".
        execArgsProperty.setText(agentArgs + " " + execArgsProperty.getText());
        return true;
    }

    /**
     * Returns the first action element whose actionName text is exactly "run", with no trimming,
     * or null.
     */
    private Element findRunAction(Element rootElement) {
        @SuppressWarnings("unchecked") List<Element> children = rootElement.getChildren("action");
        for (Element e : children) {
            Element a = e.getChild("actionName");
            if (a != null && a.getText().equals("run")) {
                return e;
            }
        }
        return null;
    }

    private boolean updateGlassfish(Properties properties, String agentArgs) {
        String serverDir = properties.getProperty("zendeno.glassfishHome");
        // Falls back to the module's bundled GlassFish home; if that is also null, it returns
        // false without showing a message.
        if (serverDir == null) serverDir = ZendeNoModule.getBundledGlassfishHome();
        if (serverDir == null) return false;
        File serverDirFile = new File(serverDir);
        if (!serverDirFile.exists()) {
            ZendeNoModule.error("The GlassFish Server directory \"" + serverDirFile + "\" does not exist.");
            return false;
        }
        if (!serverDirFile.canWrite()) {
            ZendeNoModule.error("Cannot write to the GlassFish Server directory \"" + serverDirFile + "\"");
            return false;
        }

        if (! updateGlassfishDomain(serverDirFile, agentArgs, properties)) return false;
        
        return true;
    }

    private boolean updateGlassfishDomain(File serverDirFile, String agentArgs, Properties properties) {
        File domainsDir;
        // The domains directory defaults to <server>/domains and the domain name defaults to
        // domain1, giving for example <server>/domains/domain1/config/domain.xml.
        if (properties.getProperty("zendeno.glassfishDomainDir") != null) {
            domainsDir = new File(properties.getProperty("zendeno.glassfishDomainDir"));
        }
        else {
            domainsDir = new File(serverDirFile, "domains");
        }
        String domainName = properties.getProperty("zendeno.glassfishDomain");
        if (domainName == null) domainName = "domain1";

        File domainConfigDir = new File(domainsDir, domainName + "/config");
        File domainXmlFile = new File(domainConfigDir, "domain.xml");

        // backup
        if (backupFile(domainXmlFile, properties) == null) return false;

        Document document = loadXmlDocument(domainXmlFile);
        if (document == null) return false;

        if (! updateDomainXml(document, agentArgs)) return false;

        if (! saveXmlDocument(document, domainXmlFile)) return false;

        return true;
    }

    /**
     * Backup a file and record the backup in the properties
     *
     * @param file the file to backup
     * @param properties properties to record the file restore in
     * @return File object of the backup, null if there was an error
     */
    private File backupFile(File file, Properties properties) {
        try {
            // The backup is a new temporary file, so repeated runs create separate copies rather
            // than overwriting one backup.
            File backupFile = File.createTempFile("zendeno_backup", ".xml");
            IntegrationUtil.copyFile(file, backupFile);
            // These three keys are what restoreGlassfishConfig checks and reads, whichever file is
            // being backed up.
            properties.put(RESTORE_GLASSFISH_KEY, "true");
            properties.put(GLASSFISH_CONFIG_BACKUP_KEY, backupFile.getPath());
            properties.put(GLASSFISH_CONFIG_FILE_KEY, file.getPath());
            return backupFile;
        }
        catch (IOException ex) {
            ZendeNoModule.error("Cannot create backup for \"" + file.getPath() + "\"");
            return null;
        }
    }

    /**
     * Only the first configs, config and java-config elements are used, because getChild returns
     * the first match.
     */
    private boolean updateDomainXml(Document document, String agentArgs) {
        Element configsElement = document.getRootElement().getChild("configs");
        if (configsElement == null) {
            reportUnexpectedXml("configs");
            return false;
        }
        Element configElement = configsElement.getChild("config");
        if (configElement == null) {
            reportUnexpectedXml("config");
            return false;
        }
        Element javaConfigElement = configElement.getChild("java-config");
        if (javaConfigElement == null) {
            reportUnexpectedXml("java-config");
            return false;
        }
        // Removes the first profiler child of java-config, if there is one, before adding the
        // agent options.
        javaConfigElement.removeChild("profiler");
        List<String> jvmOptions = new ArrayList<String>();
        // Each argument split from the agent string gets its own jvm-options element, appended
        // after the existing options, which are kept.
        IntegrationUtil.splitArgs(jvmOptions, agentArgs);
        for (String jvmOption : jvmOptions) {
            Element jvmOptionsElement = new Element("jvm-options");
            jvmOptionsElement.setText(jvmOption);
            javaConfigElement.addContent(jvmOptionsElement);
        }
        return true;
    }

    private void reportUnexpectedXml(String element) {
        ZendeNoModule.error("Unexpected XML format. Did not find element \"" + element + "\"");
    }
    
    /**
     * The presence of nbactions.xml on disk decides the path: the project's run action is used and
     * the targets and properties are ignored; the method returns true in both branches.
     */
    private boolean runAntTarget(final Properties properties, final Project project, final String[] targets, String targetFilename) {
        if (project.getProjectDirectory().getFileObject("nbactions.xml") != null) {
            runProjectAction(project);
            return true;
        }
        FileObject buildXmlObject = project.getProjectDirectory().getFileObject(targetFilename);
        try {
            // The properties passed here carry values such as zendeno.vmArgs and zendeno.workDir
            // that the edited build files refer to.
            ActionUtils.runTarget(buildXmlObject, targets, properties);
        } catch (IOException e) {
            ErrorManager.getDefault().notify(e);
        }
        return true;
    }

    /**
     * Invokes "run" on the first action provider that both supports it and has it enabled for the
     * project's lookup.
     */
    private static boolean runProjectAction(Project project) {
        final Lookup l = project.getLookup();
        Collection<ActionProvider> actionProviders = (Collection<ActionProvider>) l.lookupAll(ActionProvider.class);
        for (ActionProvider actionProvider : actionProviders) {
            String runCommand = "run";
            if (Arrays.asList(actionProvider.getSupportedActions()).contains(runCommand)) {
                if(actionProvider.isActionEnabled(runCommand, l)) {
                    actionProvider.invokeAction(runCommand, l);
                    return true;
                }
            }
        }
        ZendeNoModule.notify("not found");
        return false;
    }

    public AgentOptions prepareAgentOptions() {
        // A new port is taken on every launch.
        int port = IdeConnector.nextPort();
        String agentArgs = resolveAgentArgs(getJdkPath());
        if (agentArgs == null) agentArgs = ("-agentlib:jprofilerti=${PARAM}");
        // Example: template "-agentpath:/x/lib=${PARAM}" with port 8849 gives
        // "-agentpath:/x/lib=port=8849"; only the first placeholder is replaced.
        agentArgs = agentArgs.replaceFirst("\\$\\{PARAM\\}", "port=" + port);
        
        return new AgentOptions(port, agentArgs);
    }

    private String getJdkPath() {
        // Uses the first install folder of the default Java platform; off Windows a leading slash
        // is added when missing, so "usr/lib/jvm" becomes "/usr/lib/jvm".
        String path = JavaPlatform.getDefault().getInstallFolders().iterator().next().getPath();	
        if (! PlatformUtil.isWindows()  &&  !path.startsWith("/")) path = "/" + path;	
        return path;
    }

    public void bringWindowToFront() {
        // Requests operating-system focus for the application before raising the IDE's main
        // window.
        AppActivator.INSTANCE.requestForeground();
        WindowManager.getDefault().getMainWindow().toFront();
    }
}
