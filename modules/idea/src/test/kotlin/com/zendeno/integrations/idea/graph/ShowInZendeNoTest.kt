/*
 * Reaches ZendeNo's analysis views from three places and checks the method sent each time: the
 * area marker's popup toolbar, the Backtraces item of the hot spot table's context menu, and the
 * Kotlin editor caret. It also checks that Show In Hot Spots selects the matching table row.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.HostFixture
import com.zendeno.integrations.idea.source.NavigationSample
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JComponent

/**
 * "Show in ZendeNo" from a marker popup, a row of the hot spot table and the caret in the editor.
 */
class ShowInZendeNoTest {
    @Test
    fun `This Method, Backtraces and Cumulated Outgoing Calls reach ZendeNo, Show In Hot Spots selects the row`(@TempDir dir: File) {
        NavigationSample.write(dir)
        val graph = File(dir, "cpu.graph").apply { writeText(CPU_GRAPH) }
        HostFixture(dir, "wait AttachProfilingCommand\ngraph $graph\n").use {
            it.host.perform("action", "ZendeNo.Attach")
            val table = tableOf(frontendOf(it))
            until("the graph") { table.rowCount > 0 }

            // the marker popup of area(int)
            val popup = clickMarker(markers(it, "src/main/java/p/Shapes.java").first { (_, m) -> m.element!!.text == "area" }.second)
            onEdt {
                // The popup holds its toolbar inside some nested component, so the first component
                // with a toolbar is used.
                val toolbar = find(popup, JComponent::class.java).firstNotNullOf { c -> ActionToolbar.findToolbar(c) }
                toolbar.perform(ActionManager.getInstance().getAction("ZendeNo.ShowInZendeNoThis.Popup"))
            }
            it.awaitLog("analysisType=This Method methodDescriptor=MethodDescriptor(name='area', signature='(I)I'")

            // a row of the table
            onEdt {
                // With rows in descending total time (area 900, work 400, lambda 150), row 2 is
                // lambda$area$0.
                table.setRowSelectionInterval(2, 2)
                val menu = ActionManager.getInstance().getAction("ZendeNo.ShowInZendeNo.ContextMenu") as ActionGroup
                val backtraces = menu.getChildren(null).single { a -> a.templatePresentation.text == "Backtraces" }
                // The data context is built from the table, so the action reads the method from
                // the selected row.
                backtraces.actionPerformed(AnActionEvent.createFromDataContext("unknown", backtraces.templatePresentation.clone(), DataContext.of(table)))
            }
            it.awaitLog("analysisType=Backtraces methodDescriptor=MethodDescriptor(name='lambda\$area\$0'")

            // the caret in the editor
            it.host.perform("action", "ZendeNo.ShowInZendeNoOutgoing", "src/main/kotlin/p/Kits.kt:6:9")
            it.awaitLog("analysisType=Cumulated Outgoing Calls methodDescriptor=MethodDescriptor(name='work'")
            it.host.perform("action", "ZendeNo.ShowInHotspots", "src/main/java/p/Shapes.java:14:30")
            @Suppress("UNCHECKED_CAST")
            val selected = onEdt { table.selectedObject as MethodNode<MethodDescriptor> }
            assertEquals("lambda\$area\$0", selected.methodDescriptor.name)
        }
    }
}
