/*
 * Writes the navigation sample plus a Java class whose lambda sits in an instance initializer. The
 * CPU graph is sent after attach. The test checks gutter marker lines, element texts and tooltips
 * for Java and Kotlin methods, lambdas and initializers, and the popup of a lambda marker.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.idea.HostFixture
import com.zendeno.integrations.idea.source.NavigationSample
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * The gutter markers of the navigation sample once ZendeNo has sent its CPU graph.
 */
class MarkerTest {
    @Test
    fun `profiled methods, lambdas (also in an instance initializer) and initializers of Java and Kotlin files get markers whose popup shows time and callers`(@TempDir dir: File) {
        NavigationSample.write(dir)
        // An instance initializer lambda is named lambda$new$0, which method 8 below targets.
        File(dir, "demo/src/main/java/p/Blocks.java").writeText("package p;\n\nclass Blocks {\n    {\n        Runnable r = () -> {};\n    }\n}\n")
        // Method 8 adds 1 invocation and 25 µs for that lambda to the shared graph.
        val graph = File(dir, "cpu.graph").apply { writeText(CPU_GRAPH + "method 8 p.Blocks lambda\$new\$0 ()V 1 25\n") }
        // The script waits for the attach command and then pushes the graph, without any Apply
        // Graph action.
        HostFixture(dir, "wait AttachProfilingCommand\ngraph $graph\n").use {
            it.host.perform("action", "ZendeNo.Attach")
            until("the graph") { GraphManager.getInstance(it.host.project).graph != null }

            val java = markers(it, "src/main/java/p/Shapes.java")
            // The static initializer's 30 µs is shown on the field initializer line "count = 1;"
            // rather than on a method.
            assertEquals(listOf("6 count = 1;: 30 µs total time", "13 area: 900 µs total time", "14 () -> count++: 150 µs total time"),
                java.map { (line, m) -> "$line ${m.element!!.text}: ${m.lineMarkerTooltip}" })
            assertEquals(listOf("5 () -> {}: 25 µs total time"),
                markers(it, "src/main/java/p/Blocks.java").map { (line, m) -> "$line ${m.element!!.text}: ${m.lineMarkerTooltip}" })
            val kotlin = markers(it, "src/main/kotlin/p/Kits.kt")
            assertEquals(listOf("3 (val n: Int): 10 µs total time", "6 work: 400 µs total time", "7 { x: Any -> x.hashCode() + n }: 20 µs total time", "14 topLevel: 70 µs total time"),
                kotlin.map { (line, m) -> "$line ${m.element!!.text}: ${m.lineMarkerTooltip}" })

            val popup = clickMarker(java.single { (_, m) -> m.element!!.text.startsWith("()") }.second)
            // The lambda popup shows 150 µs and 4 invocations, and lists p.Shapes.area as caller,
            // from "call 1 2 4 150".
            assertEquals(listOf("This method:", "150 µs total time, 4 invocations", "150 µs (4 inv.) p.Shapes.area"), texts(popup))
        }
    }
}
