/*
 * Writes the sample project and starts a host whose scripted ZendeNo side waits for the attach
 * command and then sends navigate requests. It reads the resulting editor openings from the
 * fixture's shown output. Each request names a package, a class, a method and its JVM descriptor.
 * Each request that resolves is expected to open one editor, in request order, reported as file
 * name and line. The last test instead loads a recorded CPU graph and navigates by pressing Enter
 * on the first hot-spot row.
 */
package com.zendeno.integrations.idea.source

import com.zendeno.integrations.idea.HostFixture
import com.zendeno.integrations.idea.graph.CPU_GRAPH
import com.zendeno.integrations.idea.graph.frontendOf
import com.zendeno.integrations.idea.graph.onEdt
import com.zendeno.integrations.idea.graph.tableOf
import com.zendeno.integrations.idea.graph.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.io.File
import javax.swing.JComponent
import javax.swing.KeyStroke

/**
 * ZendeNo's stand-in sends "navigate" lines once the attach session is connected; each opens an
 * editor at a line, or is answered with an error.
 */
class SourceNavigationTest {

    /**
     * Polls every 50 ms for at most 20 s until the expected number of editors has opened, then
     * runs check either way, so a timeout shows up as a failed list comparison.
     */
    private fun navigate(dir: File, vararg lines: String, expected: Int, check: (HostFixture, List<String>) -> Unit) {
        NavigationSample.write(dir)
        // The script waits for AttachProfilingCommand, then sends one "navigate ..." line per
        // request.
        HostFixture(dir, "wait AttachProfilingCommand\n" + lines.joinToString("\n") { "navigate $it" } + "\n").use {
            it.host.perform("action", "ZendeNo.Attach")
            val deadline = System.currentTimeMillis() + 20000
            while (editors(it).size < expected && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
            }
            check(it, editors(it))
        }
    }

    /**
     * Keeps the file name and line after the last slash of each [editor] entry, e.g. "[editor]
     * /t/demo/src/main/java/p/Shapes.java:13" gives "Shapes.java:13".
     */
    private fun editors(fixture: HostFixture) =
        Regex("\\[editor] .*/(\\w+\\.\\w+:\\d+)").findAll(fixture.shown).map { it.groupValues[1] }.toList()

    @Test
    fun `Java methods, overloads, constructor, static initializer, nested and anonymous classes, a lambda and a generated proxy`(@TempDir dir: File) {
        navigate(dir, "p Shapes area (I)I", "p Shapes area (Ljava/lang/String;)I", "p Shapes <init> (I)V",
            "p Shapes <clinit> ()V", "p Shapes\$Corner angle ()I", "p Shapes\$1 toString ()Ljava/lang/String;",
            "p Shapes lambda\$area\$0 ()V", "p Shapes\$\$Proxy\$\$1 area (I)I", expected = 8) { _, editors ->
            assertEquals(listOf("Shapes.java:13", "Shapes.java:18", "Shapes.java:10", "Shapes.java:5",
                "Shapes.java:27", "Shapes.java:20", "Shapes.java:14", "Shapes.java:13"), editors)
        }
    }

    @Test
    fun `Kotlin function, accessor, top-level function, lambda, extension and suspend function`(@TempDir dir: File) {
        // Requests use the compiled names: getCount for the property getter, KitsKt for the
        // top-level function, Kits$work$f$1 invoke for the lambda, and a trailing Continuation
        // parameter for the suspend function.
        navigate(dir, "p Kits work (Ljava/lang/String;)I", "p Kits getCount ()I", "p KitsKt topLevel (J)J",
            "p Kits\$work\$f\$1 invoke (Ljava/lang/Object;)Ljava/lang/Object;", "p Kits twice (Ljava/lang/String;I)Ljava/lang/String;",
            "p Kits fetch (ILkotlin/coroutines/Continuation;)Ljava/lang/Object;", expected = 6) { _, editors ->
            assertEquals(listOf("Kits.kt:6", "Kits.kt:5", "Kits.kt:14", "Kits.kt:7", "Kits.kt:10", "Kits.kt:11"), editors)
        }
    }

    @Test
    fun `a method only in the class file opens its first line, an unknown one the class, an unknown class is an error`(@TempDir dir: File) {
        // Only two of the three requests open an editor: legacy, which exists only in the compiled
        // class, and gone, which falls back to the class's declaration line; q.Missing produces an
        // error instead.
        navigate(dir, "p Shapes legacy ()I", "p Shapes gone ()V", "q Missing run ()V", expected = 2) { fixture, editors ->
            val log = fixture.awaitLog("ShowErrorCommand")
            assertEquals(listOf("Shapes.java:31", "Shapes.java:3"), editors)
            assertTrue(fixture.shown.contains("Could not locate source position: The class q.Missing could not be found"), fixture.shown)
            assertTrue(log.contains("The IDE could not locate the selected class."), log)
        }
    }

    @Test
    fun `Enter on a hot-spot row navigates to its method`(@TempDir dir: File) {
        NavigationSample.write(dir)
        // The script sends this graph file once the attach command has arrived.
        val graph = File(dir, "recorded.graph").apply { writeText(CPU_GRAPH) }
        HostFixture(dir, "wait AttachProfilingCommand\ngraph $graph\n").use {
            it.host.perform("action", "ZendeNo.Attach")
            it.awaitLog("AttachProfilingCommand")
            val table = tableOf(frontendOf(it))
            // Polls until the graph has filled the hot-spot table.
            until("the graph") { table.rowCount > 0 }
            onEdt {
                table.setRowSelectionInterval(0, 0)
                // Runs the action bound to Enter in the table's focused input map directly,
                // without dispatching a key event; the first row is expected to open
                // Shapes.java:13.
                val enter = table.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                table.actionMap.get(enter).actionPerformed(ActionEvent(table, ActionEvent.ACTION_PERFORMED, null))
            }
            until("the editor") { editors(it).isNotEmpty() }
            assertEquals(listOf("Shapes.java:13"), editors(it))
        }
    }
}
