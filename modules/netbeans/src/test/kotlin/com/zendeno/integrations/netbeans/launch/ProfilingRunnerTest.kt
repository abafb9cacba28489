package com.zendeno.integrations.netbeans.launch

import com.zendeno.integrations.netbeans.ZendeNoModule
import com.zendeno.standin.StandInInstall
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.netbeans.api.java.classpath.ClassPath
import org.netbeans.api.java.classpath.GlobalPathRegistry
import org.netbeans.api.project.Project
import org.netbeans.spi.java.classpath.support.ClassPathSupport
import org.netbeans.spi.project.ActionProvider
import org.openide.filesystems.FileUtil
import org.openide.filesystems.LocalFileSystem
import org.openide.filesystems.XMLFileSystem
import org.openide.loaders.DataObject
import org.openide.util.ContextAwareAction
import org.openide.util.Lookup
import org.openide.util.NbPreferences
import org.openide.util.lookup.Lookups
import java.awt.EventQueue
import java.awt.event.ActionEvent
import java.io.File
import java.util.Properties
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

class ProfilingRunnerTest {

    @TempDir
    lateinit var dir: File

    private val log get() = File(dir, "standin.log")

    // The stand-in answers each profiling command with ConnectedCommand, on which the runner's
    // cleanup runs.
    private fun installZendeNo() {
        val executable = StandInInstall.create(File(dir, "zendeno"), "13.0", mapOf("log" to log.path))
        NbPreferences.forModule(ZendeNoModule::class.java).put(ZendeNoModule.EXECUTABLE_KEY, executable)
    }

    private fun waitFor(what: String, found: () -> String?): String {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            found()?.let { return it }
            Thread.sleep(20)
        }
        fail<Unit>("timed out waiting for $what")
        return ""
    }

    private fun received(command: String) =
            waitFor(command) { if (log.isFile) log.readLines().firstOrNull { it.startsWith("received $command ") } else null }

    private fun portOf(line: String) = Regex(" port=(\\d+)").find(line)!!.groupValues[1]

    // A local file system rooted at the project, whose paths are relative to that root.
    private fun project(dir: File, vararg services: Any) = object : Project {
        val root = LocalFileSystem().apply { rootDirectory = dir }.root
        override fun getProjectDirectory() = root
        override fun getLookup() = Lookups.fixed(*services)
    }

    private fun file(path: String, text: String) = File(dir, path).apply { parentFile.mkdirs(); writeText(text.trimIndent()) }

    @Test
    fun profilingAPlainAntProjectPutsTheAgentBeforeItsRunJvmargs() {
        installZendeNo()
        val main = file("plain/src/a/Main.java", "package a; public class Main { public static void main(String[] args) {} }")
        val properties = Properties()
        val runProperties = Properties().apply { setProperty("run.jvmargs", "-Xmx64m") }
        ProfilingRunner().runProfiled(DataObject.find(FileUtil.toFileObject(main)), "plain", properties,
                project(File(dir, "plain")), runProperties, arrayOf("run"))

        val port = portOf(received("RemoteProfilingCommand"))
        assertTrue(Regex("-agentpath:\\S+/libzendenoti.so=port=$port -Xmx64m").matches(properties.getProperty("run.jvmargs")))
    }

    @Test
    fun profilingAMavenProjectFromTheLayerActionPatchesNbactionsUntilZendeNoConnects() {
        installZendeNo()
        val nbactions = file("maven/nbactions.xml", """
            <?xml version="1.0" encoding="UTF-8"?>
            <actions>
              <action><actionName>run</actionName><properties><exec.args>-classpath %classpath a.Main</exec.args></properties></action>
            </actions>""")
        val original = nbactions.readText()
        val runWith = LinkedBlockingQueue<String>()
        val runAction = object : ActionProvider {
            override fun getSupportedActions() = arrayOf("run")
            override fun isActionEnabled(command: String, context: Lookup) = true
            override fun invokeAction(command: String, context: Lookup) {
                runWith.add(nbactions.readText())
            }
        }
        val layer = XMLFileSystem(ZendeNoModule::class.java.getResource("layer.xml"))
        val action = layer.findResource("Actions/Profile/com-zendeno-integrations-netbeans-actions-ProfileProjectAction.instance")
                .getAttribute("instanceCreate") as ContextAwareAction
        val projectAction = action.createContextAwareInstance(Lookups.singleton(project(File(dir, "maven"), runAction)))
        EventQueue.invokeAndWait { projectAction.actionPerformed(ActionEvent(this, 0, "")) }

        val port = portOf(received("RemoteProfilingCommand"))
        assertTrue(Regex("<exec.args>-agentpath:\\S+=port=$port -classpath %classpath a.Main</exec.args>").containsMatchIn(runWith.poll(20, SECONDS)))
        waitFor("nbactions.xml restored") { if (nbactions.readText() == original) "" else null }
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
        val properties = Properties().apply { setProperty("zendeno.freeformProject", "true") }
        ProfilingRunner().runProfiled(null, "freeform", properties, project(File(dir, "freeform")), Properties(), arrayOf("profile-zendeno"))

        val port = portOf(received("RemoteProfilingCommand"))
        assertTrue(properties.getProperty("zendeno.vmArgs").endsWith("=port=$port"))
        val profileTarget = ideTargets.readText().substringAfter("<target name=\"profile-zendeno\">")
        assertTrue("<jvmarg line=\"\${zendeno.vmArgs}\" />" in profileTarget)
        assertFalse("Xrunjdwp" in profileTarget)
    }

    @Test
    fun aProjectOfNoKnownKindIsReportedAndZendeNoIsNotAsked() {
        installZendeNo()
        TestDialogs.messages.clear()
        ProfilingRunner().runProfiled(null, "web", Properties(), project(dir), Properties(), null)
        assertEquals("Internal error. Unknown server type \"null\".", TestDialogs.messages.poll(20, SECONDS))
        assertFalse(log.exists())
    }

    @Test
    fun openingASnapshotSendsLoadSnapshotCommand() {
        installZendeNo()
        val snapshot = File(dir, "saved.zps")
        ProfilingRunner().loadSnapshot(snapshot)
        assertTrue("snapshotFile=${snapshot.path} " in received("LoadSnapshotCommand"))
    }

    @Test
    fun navigationFindsTheJavaSourceOnTheSourcePathOfTheOpenProjects() {
        val main = file("src/a/Main.java", "package a; public class Main { class Inner {} }")
        val sourcePath = arrayOf(ClassPathSupport.createClassPath(FileUtil.toFileObject(File(dir, "src"))))
        GlobalPathRegistry.getDefault().register(ClassPath.SOURCE, sourcePath)
        try {
            assertEquals(FileUtil.toFileObject(main), JavaSourceHelper.findSource("a", "Main\$Inner"))
            val found = ArrayBlockingQueue<Boolean>(2)
            JavaSourceHelper.navigateToSource("a", "Main", "<init>", "()V", found)
            JavaSourceHelper.navigateToSource("a", "Missing", null, null, found)
            assertEquals(listOf(true, false), listOf(found.poll(20, SECONDS), found.poll(20, SECONDS)))
        } finally {
            GlobalPathRegistry.getDefault().unregister(ClassPath.SOURCE, sourcePath)
        }
    }
}
