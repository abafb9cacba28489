/*
 * Exercises Apply Graph end to end. The balloon sends a CPU graph request with the chosen thread
 * state, and the hot spot table fills from the reply. A hyperlink asks for the method graph view.
 * Remove Graph clears the table, the stored graph and the tracked editors. An empty reply shows an
 * error and re-enables the toolbar.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.HyperlinkLabel
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.idea.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JButton
import javax.swing.JComboBox

class ApplyGraphTest {
    @Test
    fun `Apply Graph fills the hot spot table from ZendeNo's reply, Remove Graph clears it, an error reply is shown`(@TempDir dir: File) {
        // A second source file gives an editor that can be closed while Main.java stays open.
        File(dir, "demo/src/main/java/demo/Other.java").apply { parentFile.mkdirs() }.writeText("package demo;\n\nclass Other {\n}\n")
        HostFixture(dir).use {
            // Registered before Attach because the graph file is read when the executable starts.
            val graph = it.recordedGraph(CPU_GRAPH)
            it.host.perform("action", "ZendeNo.Attach")
            it.awaitLog("AttachProfilingCommand")
            val panel = frontendOf(it)
            val table = tableOf(panel)

            // Apply Graph opens the balloon: choose the thread state and proceed
            fun applyGraph(): CpuGraphConfigPanel {
                it.host.perform("tab", "Attach #1", "ZendeNo.ApplyGraph")
                // The balloon just opened is the last child popup of the panel.
                val balloon = JBPopupFactory.getInstance().getChildPopups(panel).last().content as CpuGraphConfigPanel
                onEdt {
                    // RUNNING shows up in the request log as threadStatus=Runnable.
                    find(balloon, JComboBox::class.java).single().selectedItem = ThreadStatus.RUNNING
                    find(balloon, JButton::class.java).single { b -> b.text == "Proceed" }.doClick()
                }
                return balloon
            }
            val editors = FileEditorManager.getInstance(it.host.project)
            val other = it.host.findFile("src/main/java/demo/Other.java")
            onEdt { listOf(other, it.host.findFile("src/main/java/demo/Main.java")).forEach { f -> editors.openTextEditor(OpenFileDescriptor(it.host.project, f, 0), true) } }
            val balloon = applyGraph()
            // The table fills asynchronously after the reply, so this polls on the EDT instead of
            // asserting right away.
            until("the graph") { table.rowCount > 0 }
            it.awaitLog("received CpuGraphRequestCommand")
            assertTrue(it.log.readText().contains("threadStatus=Runnable"), it.log.readText())
            val rows = onEdt { (0 until table.rowCount).map { r -> (0 until 4).map { c -> table.getValueAt(r, c).toString() } } }
            assertEquals(listOf("Method", "Total Time", "Self Time", "Invocations"), (0 until 4).map { c -> table.getColumnName(c) })
            // Self time comes from "call 1 2 4 150": area's 900 µs total minus the 150 µs spent in
            // its lambda gives 750 µs.
            assertEquals(listOf("p.Shapes.area", "900 µs", "750 µs", "4"), rows[0])
            // The remaining rows follow total time in descending order: 400, 150, 70, 30, 20 and
            // 10 µs.
            assertEquals(listOf("p.Kits.work", "p.Shapes.lambda\$area\$0", "p.KitsKt.topLevel", "p.Shapes.<clinit>", "p.Kits\$work\$f\$1.invoke", "p.Kits.<init>"),
                rows.drop(1).map { row -> row[0] })
            assertEquals(ThreadStatus.RUNNING, GraphManager.getInstance(it.host.project).graph!!.cpuConfiguration.threadStatus)

            onEdt { find(balloon, HyperlinkLabel::class.java).single().doClick() }
            it.awaitLog("view=METHOD_GRAPH")

            // an editor closed before the next graph change is no longer kept for its reinitialisation
            val otherEditor = (editors.getEditors(other).single() as TextEditor).editor
            onEdt { editors.closeFile(other) }
            it.host.perform("tab", "Attach #1", "ZendeNo.RemoveGraph")
            until("the table to empty") { table.rowCount == 0 }
            assertEquals(null, GraphManager.getInstance(it.host.project).graph)
            assertFalse(otherEditor in GraphManager.getInstance(it.host.project).editors)
            assertEquals("No graph was calculated. Click on Apply Graph above.", table.emptyText.text)

            // Emptying the graph file makes the next graph request come back without CPU data.
            graph.writeText("")
            applyGraph()
            until("the error") { it.shown.contains("No cpu data recorded in session") }
            assertTrue(it.shown.contains("An error occurred in ZendeNo"), it.shown)
            // needsRefresh turning false shows that the failed request released the toolbar.
            until("the toolbar to be enabled again") { !panel.needsRefresh }
        }
    }
}
