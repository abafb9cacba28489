// Stand-in for the NetBeans project types (Java SE, Maven, free-form and web projects): a project folder as the
// IDE opens it, its source folder registered in the source path registry, and the action provider of a Maven
// project, whose "run" shows the Maven command it would start from nbactions.xml.
package org.netbeans.core

import org.netbeans.api.java.classpath.ClassPath
import org.netbeans.api.java.classpath.GlobalPathRegistry
import org.netbeans.api.project.Project
import org.netbeans.spi.java.classpath.support.ClassPathSupport
import org.netbeans.spi.project.ActionProvider
import org.openide.filesystems.FileObject
import org.openide.filesystems.FileUtil
import org.openide.util.Lookup
import org.openide.util.lookup.Lookups
import org.w3c.dom.Element
import java.io.File
import java.util.Properties
import javax.xml.parsers.DocumentBuilderFactory

class HostProject(val dir: File) : Project {
    private val folder: FileObject = FileUtil.toFileObject(FileUtil.normalizeFile(dir))
    private val lookup = Lookups.fixed(this, MavenRun())

    override fun getProjectDirectory() = folder

    override fun getLookup(): Lookup = lookup

    private fun properties(path: String) = Properties().apply { folder.getFileObject(path)?.inputStream?.use(::load) }

    /** The home of the server a web project is deployed on, as the IDE keeps it in the project's private properties. */
    val serverHome: String? get() = properties("nbproject/private/private.properties").getProperty("j2ee.server.home")

    /** Registers the project's source folder (Maven's src/main/java, else the src.dir of project.properties, else src). */
    fun open() {
        val sources = listOf("src/main/java", properties("nbproject/project.properties").getProperty("src.dir", "src"))
                .firstNotNullOfOrNull { folder.getFileObject(it) }
        sources?.let { GlobalPathRegistry.getDefault().register(ClassPath.SOURCE, arrayOf(ClassPathSupport.createClassPath(it))) }
        ModuleHost.show("[project] $dir opened, sources ${sources?.let(FileUtil::toFile) ?: "none"}")
    }

    private inner class MavenRun : ActionProvider {
        override fun getSupportedActions() = arrayOf(ActionProvider.COMMAND_RUN)

        override fun isActionEnabled(command: String, context: Lookup) = folder.getFileObject("nbactions.xml") != null

        override fun invokeAction(command: String, context: Lookup) {
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(dir, "nbactions.xml"))
            val actions = document.getElementsByTagName("action").let { list -> (0 until list.length).map { list.item(it) as Element } }
            val run = actions.first { it.getElementsByTagName("actionName").item(0)?.textContent == command }
            val goals = run.getElementsByTagName("goal").let { list -> (0 until list.length).map { list.item(it).textContent } }
            val properties = run.getElementsByTagName("properties").item(0)?.childNodes
                    ?.let { list -> (0 until list.length).map { list.item(it) }.filterIsInstance<Element>() }.orEmpty()
            ModuleHost.show("[maven] $command: mvn ${(goals + properties.map { "-D${it.tagName}=\"${it.textContent}\"" }).joinToString(" ")}")
            ModuleHost.reportFiles()
        }
    }
}
