/*
 * Shared helpers for the graph tests. recordedGraph points the ZendeNo executable at a graph file.
 * frontendOf and tableOf reach the first session's hot spot table. markers and clickMarker read
 * and open gutter markers. onEdt and until run checks on the Swing event thread. find and texts
 * walk component trees. CPU_GRAPH's method lines give class, name, signature, invocations and
 * total µs; call lines give caller, callee, invocations and µs.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.table.TableView
import com.zendeno.integrations.idea.FrontendPanel
import com.zendeno.integrations.idea.HostFixture
import com.zendeno.integrations.idea.SessionPanel
import java.awt.Component
import java.awt.Container
import java.awt.event.MouseEvent
import java.io.File
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JList
import javax.swing.SwingUtilities

/**
 * The CPU graph ZendeNo's stand-in sends for the navigation sample (times in µs, so no digit grouping).
 */
const val CPU_GRAPH = """cpu
method 1 p.Shapes area (I)I 4 900
method 2 p.Shapes lambda${'$'}area${'$'}0 ()V 4 150
method 3 p.Shapes <clinit> ()V 1 30
method 4 p.Kits work (Ljava/lang/String;)I 2 400
method 5 p.KitsKt topLevel (J)J 6 70
method 6 p.Kits${'$'}work${'$'}f${'$'}1 invoke (Ljava/lang/Object;)Ljava/lang/Object; 2 20
method 7 p.Kits <init> (I)V 1 10
call 1 2 4 150
call 4 5 2 70
"""

/**
 * The graph file ZendeNo's stand-in answers data requests from, read when it starts.
 */
fun HostFixture.recordedGraph(text: String): File =
    File(dir, "recorded.graph").apply {
        writeText(text)
        // Appending keeps earlier properties in the file. Calling this twice adds a second graph=
        // line.
        File(dir, "zendeno/standin.properties").appendText("graph=$path\n")
    }

/**
 * Always takes the first tab, so callers expect the attach session to be the only or the earliest
 * content.
 */
fun frontendOf(fixture: HostFixture): FrontendPanel =
    (fixture.host.toolWindow.contentManager.contents.first().component as SessionPanel).contentPanel

/**
 * Returns the first TableView found depth-first under the graph view.
 */
fun tableOf(panel: FrontendPanel): TableView<*> = find(panel.graphView, TableView::class.java).first()

/**
 * The gutter markers of a project file, each with its 1-based line.
 */
fun markers(fixture: HostFixture, path: String): List<Pair<Int, LineMarkerInfo<*>>> {
    val project = fixture.host.project
    val file = PsiManager.getInstance(project).findFile(fixture.host.findFile(path))!!
    val document = PsiDocumentManager.getInstance(project).getDocument(file)!!
    return DaemonCodeAnalyzerImpl.getLineMarkers(document, project).map { m -> document.getLineNumber(m.startOffset) + 1 to m }
}

/**
 * Clicks the marker's icon and returns the content of the popup it opens.
 */
fun clickMarker(marker: LineMarkerInfo<*>): JComponent = onEdt {
    // A fresh panel serves as the click source, so the popup opened for it is the only child popup
    // found just after.
    val gutter = JPanel()
    @Suppress("UNCHECKED_CAST")
    (marker as LineMarkerInfo<PsiElement>).navigationHandler.navigate(MouseEvent(gutter, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), marker.element)
    JBPopupFactory.getInstance().getChildPopups(gutter).single().content
}

/**
 * Blocks until block has run on the Swing event thread. runCatching carries any exception back and
 * rethrows it here. Calling this from the event thread itself fails, because invokeAndWait rejects
 * that.
 */
fun <T> onEdt(block: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}

/**
 * Evaluates condition on the EDT every 50 ms for up to 20 s, then fails with the given
 * description.
 */
fun until(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!onEdt(condition)) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        Thread.sleep(50)
    }
}

/**
 * Depth-first pre-order: root first if it matches, then each child subtree in component order.
 */
fun <T> find(root: Component, type: Class<T>): List<T> =
    listOfNotNull(type.takeIf { it.isInstance(root) }?.cast(root)) +
        ((root as? Container)?.components?.flatMap { find(it, type) } ?: emptyList())

/**
 * The texts a component shows: labels, colored texts and the rendered rows of lists.
 */
fun texts(root: Component): List<String> = when (root) {
    is JLabel -> listOf(root.text)
    is SimpleColoredComponent -> listOf(root.toString())
    is JList<*> -> (0 until root.model.size).map { i ->
        @Suppress("UNCHECKED_CAST")
        (root as JList<Any?>).cellRenderer.getListCellRendererComponent(root, root.model.getElementAt(i), i, false, false).toString()
    }
    is Container -> root.components.flatMap { texts(it) }
    else -> emptyList()
}
