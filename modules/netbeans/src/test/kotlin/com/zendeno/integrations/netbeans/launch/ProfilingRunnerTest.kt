/*
 * Drives ProfilingRunner, JavaSourceHelper and the layer's actions against a ZendeNo executable
 * installed into each test's temporary directory, then checks what that executable logged as
 * received and what the IDE showed in ModuleHost.shown. Before anything reaches ZendeNo, a test
 * records the executable in the module's preferences, where ZendeNoModule.getZendeNoExecutable
 * reads it. Results are polled for up to 20 seconds rather than read once. The navigation tests
 * register a source path in the global GlobalPathRegistry and unregister it in finally, so it does
 * not leak into later tests.
 */
package com.zendeno.integrations.netbeans.launch

import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.netbeans.ZendeNoModule
import com.zendeno.standin.StandInInstall
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.netbeans.api.java.classpath.ClassPath
import org.netbeans.api.java.classpath.GlobalPathRegistry
import org.netbeans.api.project.Project
import org.netbeans.core.HostProject
import org.netbeans.core.ModuleHost
import org.netbeans.spi.java.classpath.support.ClassPathSupport
import org.openide.filesystems.FileUtil
import org.openide.filesystems.XMLFileSystem
import org.openide.loaders.DataObject
import org.openide.util.ContextAwareAction
import org.openide.util.NbPreferences
import org.openide.util.lookup.Lookups
import java.awt.EventQueue
import java.awt.event.ActionEvent
import java.io.File
import java.util.Properties
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import javax.swing.Action

class ProfilingRunnerTest {

    @TempDir
    lateinit var dir: File

    /**
     * A getter and not a stored value, because JUnit injects dir after the instance is built;
     * reading the lateinit property in an initializer would throw.
     */
    private val log get() = File(dir, "standin.log")

    // The stand-in answers each profiling command with ConnectedCommand, on which the runner's
    // cleanup runs. The layer's actions share one runner, which keeps its ZendeNo connected: their
    // tests have ZendeNo shut down after the command (script), so that the next test starts its own.
    private fun installZendeNo(script: String? = null) {
        // The script entry is added only when a script is given. For example, installZendeNo("wait
        // X\nshutdown") gives the settings log=<dir>/standin.log and script=<dir>/script.txt.
        val settings = mapOf("log" to log.path) + (script?.let { mapOf("script" to file("script.txt", it).path) } ?: emptyMap())
        val executable = StandInInstall.create(File(dir, "zendeno"), "13.0", settings)
        // NbPreferences outlive a single test, so each test that reaches ZendeNo calls this first
        // to point at the executable in its own dir.
        NbPreferences.forModule(ZendeNoModule::class.java).put(ZendeNoModule.EXECUTABLE_KEY, executable)
    }

    private fun zendeNoShutDown() = waitFor("ZendeNo shut down") { if (log.readText().contains("connection closed")) "" else null }

    /**
     * Clears lines left by earlier tests, which shown() would otherwise match first.
     */
    @BeforeEach
    fun forgetWhatWasShown() = ModuleHost.shown.clear()

    /**
     * Returns the first non-null value of found, checked every 20 ms. After 20 seconds fail
     * throws, so the return after it is never reached.
     */
    private fun waitFor(what: String, found: () -> String?): String {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            found()?.let { return it }
            Thread.sleep(20)
        }
        fail<Unit>("timed out waiting for $what")
        return ""
    }

    /**
     * A missing log file counts as not found yet. The space after the command name keeps, for
     * example, RemoteProfilingCommand from matching a longer command name that starts with it.
     */
    private fun received(command: String) =
            waitFor(command) { if (log.isFile) log.readLines().firstOrNull { it.startsWith("received $command ") } else null }

    /**
     * With !!, a line without port= fails the test with an exception instead of yielding a wrong
     * port.
     */
    private fun portOf(line: String) = Regex(" port=(\\d+)").find(line)!!.groupValues[1]

    // The next line the IDE showed that starts with prefix.
    private fun shown(prefix: String) = waitFor(prefix) { generateSequence { ModuleHost.shown.poll() }.firstOrNull { it.startsWith(prefix) } }

    // Chooses the layer's action, for a project action with the project selected.
    private fun perform(action: String, project: Project? = null) {
        // Reads instanceCreate from the module's own layer.xml, so the registration is tested
        // along with the action.
        val layer = XMLFileSystem(ZendeNoModule::class.java.getResource("layer.xml"))
        val instance = layer.findResource("Actions/Profile/com-zendeno-integrations-netbeans-actions-$action.instance")
                .getAttribute("instanceCreate") as Action
        // A project action is context-aware, so the project is handed to it through a lookup, as a
        // selection would be. Without a project, the instance is used as it is.
        val performer = if (project == null) instance else (instance as ContextAwareAction).createContextAwareInstance(Lookups.singleton(project))
        // invokeAndWait runs the action on the event dispatch thread and returns only after
        // actionPerformed has.
        EventQueue.invokeAndWait { performer.actionPerformed(ActionEvent(this, 0, "")) }
    }

    /**
     * trimIndent lets tests write indented sources. Parent folders are created, so
     * "web/nbproject/private/private.properties" makes all three.
     */
    private fun file(path: String, text: String) = File(dir, path).apply { parentFile.mkdirs(); writeText(text.trimIndent()) }

    @Test
    fun profilingAPlainAntProjectPutsTheAgentBeforeItsRunJvmargs() {
        installZendeNo()
        val main = file("plain/src/a/Main.java", "package a; public class Main { public static void main(String[] args) {} }")
        val properties = Properties()
        val runProperties = Properties().apply { setProperty("run.jvmargs", "-Xmx64m") }
        ProfilingRunner().runProfiled(DataObject.find(FileUtil.toFileObject(main)), "plain", properties,
                HostProject(File(dir, "plain")), runProperties, arrayOf("run"))

        val port = portOf(received("RemoteProfilingCommand"))
        // The runner rewrites run.jvmargs in the Properties passed in. The agent, with the port
        // ZendeNo received, comes first and the project's -Xmx64m follows it.
        assertTrue(Regex("-agentpath:\\S+/libzendenoti.so=port=$port -Xmx64m").matches(properties.getProperty("run.jvmargs")))
    }

    @Test
    fun profilingAMavenProjectFromTheLayerActionPatchesNbactionsUntilZendeNoConnects() {
        installZendeNo("wait RemoteProfilingCommand\nshutdown")
        val nbactions = file("maven/nbactions.xml", """
            <?xml version="1.0" encoding="UTF-8"?>
            <actions>
              <action><actionName>run</actionName><properties><exec.args>-classpath %classpath a.Main</exec.args></properties></action>
            </actions>""")
        // Kept so the file can be compared after the runner puts nbactions.xml back once ZendeNo
        // connects.
        val original = nbactions.readText()
        perform("ProfileProjectAction", HostProject(File(dir, "maven")))

        // shown() discards the lines it passes over, so this must come before any later shown()
        // call in the test.
        val run = shown("[maven] run: ")
        val port = portOf(received("RemoteProfilingCommand"))
        assertTrue(Regex("-Dexec.args=\"-agentpath:\\S+=port=$port -classpath %classpath a.Main\"").containsMatchIn(run))
        // The restore copies over the file, which is briefly missing while it does.
        waitFor("nbactions.xml restored") { if (runCatching { nbactions.readText() }.getOrNull() == original) "" else null }
        zendeNoShutDown()
    }

    @Test
    fun profilingAWebProjectOnTomcatPutsTheAgentIntoTomcatsSetenvUntilZendeNoConnects() {
        installZendeNo("wait RemoteProfilingCommand\nshutdown")
        val tomcat = File(dir, "tomcat")
        // j2ee.server.type=Tomcat sends ProfileProjectAction down its Tomcat branch. The home from
        // private.properties becomes zendeno.tomcatHome, which is why setenv.sh is expected under
        // this folder.
        file("web/nbproject/project.properties", "j2ee.server.type=Tomcat")
        file("web/nbproject/private/private.properties", "j2ee.server.home=${tomcat.path}")
        file("web/build.xml", "<project/>")
        perform("ProfileProjectAction", HostProject(File(dir, "web")))

        shown("[ant] ${File(dir, "web/build.xml").canonicalPath} run")
        val setenv = File(tomcat, "bin/setenv.sh")
        val written = setenv.readText()
        val port = portOf(received("RemoteProfilingCommand"))
        assertTrue(Regex("JAVA_OPTS=\"-agentpath:\\S+=port=$port \\${'$'}JAVA_OPTS\"").containsMatchIn(written))
        // The tomcat folder had no setenv.sh before the run, so once ZendeNo connects the written
        // file is expected to be gone, not restored.
        waitFor("setenv.sh deleted") { if (setenv.exists()) null else "" }
        zendeNoShutDown()
    }

    @Test
    fun profilingAFreeFormProjectRunsACopyOfItsDebugTargetWithTheAgent() {
        installZendeNo()
        val ideTargets = file("freeform/nbproject/ide-targets.xml", """
            <project name="ff">
              <target name="debug-nb">
                <java classname="a.Main" fork="true">
                  <jvmarg value="-Xdebug"/>
                  <jvmarg value="-Xrunjdwp:transport=dt_socket,address=8000"/>
                </java>
              </target>
            </project>""")
        // Set here as ProfileProjectAction sets it, so the runner takes the ide-targets.xml path.
        val properties = Properties().apply { setProperty("zendeno.freeformProject", "true") }
        ProfilingRunner().runProfiled(null, "freeform", properties, HostProject(File(dir, "freeform")), Properties(), arrayOf("profile-zendeno"))

        val port = portOf(received("RemoteProfilingCommand"))
        assertTrue(properties.getProperty("zendeno.vmArgs").endsWith("=port=$port"))
        // The added profile-zendeno target reuses the debug-nb target, but it takes its JVM
        // arguments from zendeno.vmArgs and drops the JDWP argument.
        val profileTarget = ideTargets.readText().substringAfter("<target name=\"profile-zendeno\">")
        assertTrue("<jvmarg line=\"\${zendeno.vmArgs}\" />" in profileTarget)
        assertFalse("Xrunjdwp" in profileTarget)
    }

    @Test
    fun aProjectOfNoKnownKindIsReportedAndZendeNoIsNotAsked() {
        installZendeNo()
        // With no main file, no targets and none of the project-kind keys there is no server type.
        // The error names it as "null", and the absent log file shows that nothing reached
        // ZendeNo.
        ProfilingRunner().runProfiled(null, "web", Properties(), HostProject(dir), Properties(), null)
        assertEquals("[dialog] Error: Internal error. Unknown server type \"null\".", shown("[dialog] "))
        assertFalse(log.exists())
    }

    @Test
    fun openSnapshotInTheProfileMenuSendsTheChosenFileToZendeNo() {
        installZendeNo("wait LoadSnapshotCommand\nshutdown")
        val snapshot = File(dir, "saved.jps")
        // Set only around the action, which chooses this path here, and cleared in finally so it
        // does not affect other tests.
        System.setProperty("zendeno.ide.chooseFile", snapshot.path)
        try {
            perform("OpenSnapshotAction")
        } finally {
            System.clearProperty("zendeno.ide.chooseFile")
        }
        // The space after the path makes sure the whole path was sent, not only a prefix of it.
        assertTrue("snapshotFile=${snapshot.path} " in received("LoadSnapshotCommand"))
        zendeNoShutDown()
    }

    @Test
    fun navigationFindsTheJavaSourceOnTheSourcePathOfTheOpenProjects() {
        val main = file("src/a/Main.java", "package a; public class Main { class Inner {} }")
        val sourcePath = arrayOf(ClassPathSupport.createClassPath(FileUtil.toFileObject(File(dir, "src"))))
        GlobalPathRegistry.getDefault().register(ClassPath.SOURCE, sourcePath)
        try {
            // Main$Inner resolves to Main.java because findSource keeps only the part before the
            // first $.
            assertEquals(FileUtil.toFileObject(main), JavaSourceHelper.findSource("a", "Main\$Inner"))
            // Each navigateToSource call offers exactly once, from a task posted with invokeLater;
            // those tasks run in order, so the first poll answers Main and the second Missing. A
            // timed-out poll gives null and fails the comparison.
            val found = ArrayBlockingQueue<Boolean>(2)
            JavaSourceHelper.navigateToSource("a", "Main", "<init>", "()V", found)
            JavaSourceHelper.navigateToSource("a", "Missing", null, null, found)
            assertEquals(listOf(true, false), listOf(found.poll(20, SECONDS), found.poll(20, SECONDS)))
        } finally {
            GlobalPathRegistry.getDefault().unregister(ClassPath.SOURCE, sourcePath)
        }
    }

    @Test
    fun navigationOpensTheDeclarationOfTheOverloadWhoseParametersMatchTheSignatureInTheClassNamed() {
        file("src/p/Shapes.java", """
            package p;
            public class Shapes {
                static class Inner { static int area(int side) { return 1; } }
                Shapes() { this(area(2)); }
                Shapes(int sides) {}
                static int area(double radius) { return 3; }
                static int area(@SuppressWarnings("unused") int side) { return side * side; }
                int pick(int value) { return value; }
                <T extends Number> T pick(T value) { return value; }
                class Cell {
                    Cell() {}
                    Cell(int value) {}
                }
            }""")
        val sourcePath = arrayOf(ClassPathSupport.createClassPath(FileUtil.toFileObject(File(dir, "src"))))
        GlobalPathRegistry.getDefault().register(ClassPath.SOURCE, sourcePath)
        try {
            for ((method, line) in listOf("Shapes area (I)I" to 7, "Shapes <init> (I)V" to 5, "Shapes pick (Ljava/lang/Number;)Ljava/lang/Number;" to 9,
                    "Shapes\$Inner area (I)I" to 3, "Shapes\$Cell <init> (Lp/Shapes;I)V" to 12)) {
                val (className, name, signature) = method.split(" ")
                ProfilingRunner().navigateTo(NavigationCommand("p", className, -1, true, name, null, signature, "1", false))
                // The method string is the assertion message, so a failure names the case.
                assertTrue(shown("[editor] ").endsWith("Shapes.java:$line"), method)
            }
        } finally {
            GlobalPathRegistry.getDefault().unregister(ClassPath.SOURCE, sourcePath)
        }
    }
}
