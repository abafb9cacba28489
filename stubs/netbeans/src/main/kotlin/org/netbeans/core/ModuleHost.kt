// Stand-in for the NetBeans IDE's launcher and module system: installs one module jar (its manifest, the
// libraries its Class-Path names, its layer), opens a project folder and performs the gestures named on the
// command line, printing what the IDE would show.
package org.netbeans.core

import org.openide.filesystems.FileObject
import org.openide.filesystems.XMLFileSystem
import org.openide.util.ContextAwareAction
import org.openide.util.Lookup
import org.openide.util.NbPreferences
import org.openide.util.lookup.Lookups
import java.awt.EventQueue
import java.awt.event.ActionEvent
import java.io.File
import java.net.URLClassLoader
import java.util.concurrent.LinkedBlockingQueue
import java.util.jar.JarFile
import javax.swing.Action
import kotlin.system.exitProcess

/**
 * Usage: ModuleHost <module jar> <project folder> <gesture> [+ <gesture> ...]
 *
 * Gestures: `preference <key>=<value>` (stores a value in the module's preferences), `menu <menu> <item>`
 * (chooses the item in that main-window menu with the project selected), `popup <item>` (chooses the item in
 * the project's pop-up menu), `wait <ms>`. The system property zendeno.ide.chooseFile answers file choosers.
 */
object ModuleHost {
    /** What the IDE showed, in order; each line is printed and kept here for the tests. */
    @JvmField val shown = LinkedBlockingQueue<String>()

    @JvmStatic fun show(line: String) {
        println(line)
        shown.add(line)
    }

    // The watched folders (the project, its server) and their files' lines (trimmed) at the start and as last reported.
    private val roots = mutableListOf<File>()
    private var initial = mapOf<File, List<String>>()
    private var files = initial

    @JvmStatic @Synchronized fun watch(vararg folders: File) {
        roots += folders
        initial = snapshot()
        files = initial
    }

    /** Shows each watched file created, changed or deleted since the last report, with the lines added and removed. */
    @JvmStatic @Synchronized fun reportFiles() {
        val now = snapshot()
        for (file in (files.keys + now.keys).sorted()) {
            val before = files[file]
            val after = now[file]
            if (before == after) continue
            show("[file] ${if (before == null) "created" else if (after == null) "deleted" else "changed"} $file")
            if (after == null) continue
            after.filter { it !in before.orEmpty() }.forEach { show("    + $it") }
            before.orEmpty().filter { it !in after }.forEach { show("    - $it") }
        }
        if (now != files && now == initial) show("[file] all as before the gestures")
        files = now
    }

    private fun snapshot() = roots.flatMap { root -> root.walk().filter { it.isFile }.toList() }.associateWith { it.readLines().map(String::trim) }

    @JvmStatic fun main(args: Array<String>) {
        val jar = File(args[0])
        val manifest = JarFile(jar).use { it.manifest.mainAttributes }
        // NetBeans gives the module a class loader over its jar and the jars its Class-Path names (ext/);
        // the default Lookup, made first here, finds the module's classes through it.
        val module = URLClassLoader(arrayOf(jar.toURI().toURL()), ModuleHost::class.java.classLoader)
        Thread.currentThread().contextClassLoader = module
        Lookup.getDefault()
        val codeName = manifest.getValue("OpenIDE-Module")
        show("[module] $codeName \"${manifest.getValue("OpenIDE-Module-Name")}\" ${manifest.getValue("OpenIDE-Module-Specification-Version")}")
        val layer = XMLFileSystem(module.getResource(manifest.getValue("OpenIDE-Module-Layer")))
        layer.findResource("Menu")?.children?.forEach { menu -> show("[menu] ${menu.name}: ${menu.children.joinToString { label(layer, it) }}") }
        layer.findResource("Projects/Actions")?.let { show("[project pop-up] ${it.children.joinToString { item -> label(layer, item) }}") }

        val project = HostProject(File(args[1]).absoluteFile)
        project.open()
        watch(*listOfNotNull(project.dir, project.serverHome?.let(::File)).toTypedArray())

        var words = args.drop(2)
        while (words.isNotEmpty()) {
            val gesture = words.takeWhile { it != "+" }
            words = words.drop(gesture.size + 1)
            when (gesture.firstOrNull()) {
                "preference" -> {
                    val (key, value) = gesture[1].split("=", limit = 2)
                    NbPreferences.root().node(codeName.replace('.', '/')).apply { put(key, value); flush() }
                    show("[preferences] $codeName: $key=$value")
                }
                "menu" -> perform(layer, "Menu/${gesture[1]}", "menu ${gesture[1]}", gesture[2], project)
                "popup" -> perform(layer, "Projects/Actions", "project pop-up", gesture[1], project)
                "wait" -> {
                    Thread.sleep(gesture[1].toLong())
                    reportFiles()
                }
                else -> show("unknown gesture: ${gesture.joinToString(" ")}")
            }
        }
        exitProcess(0)
    }

    // A menu item is a shadow of an action file; its label is the action's display name.
    private fun original(layer: XMLFileSystem, item: FileObject): FileObject =
            if (item.ext == "shadow") layer.findResource(item.getAttribute("originalFile") as String) else item

    private fun label(layer: XMLFileSystem, item: FileObject) = original(layer, item).let { it.getAttribute("displayName") as String? ?: it.name }

    /** Chooses the item labelled [name] (its "…" may be left off) in the layer folder, with the project as the selection, on the event thread. */
    private fun perform(layer: XMLFileSystem, folder: String, where: String, name: String, project: HostProject) {
        val item = layer.findResource(folder)?.children?.firstOrNull { label(layer, it).removeSuffix("…") == name.removeSuffix("…") }
        if (item == null) {
            show("[$where] no item \"$name\"")
            return
        }
        val instance = original(layer, item).getAttribute("instanceCreate") as Action
        val action = (instance as? ContextAwareAction)?.createContextAwareInstance(Lookups.fixed(project)) ?: instance
        show("[$where] ${label(layer, item)}${if (action.isEnabled) "" else " (disabled)"}")
        if (action.isEnabled) EventQueue.invokeAndWait { action.actionPerformed(ActionEvent(project, ActionEvent.ACTION_PERFORMED, name)) }
    }
}
