// Stand-in for ZendeNo's recorded data: reads method graphs and probe names from a text file.
package com.zendeno.standin

import com.zendeno.integrations.commands.ProbeDescriptor
import com.zendeno.integrations.data.ClassDescriptor
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodEdge
import com.zendeno.integrations.data.MethodGraph
import com.zendeno.integrations.data.MethodNode
import java.io.File

/**
 * The file holds sections, each opened by a header line "cpu", "alloc" or
 * "probe <name> <category> <description>", with lines
 * "method <n> <class> <method> <signature> <count> <time>" and
 * "call <caller n> <callee n> <count> <time> [<line>]"; n numbers the methods within the section.
 * A node's self time is its time less the time of its calls. Lines starting with # are skipped.
 */
class GraphFile {

    // Descriptor ids are kept for the whole run, since the protocol sends each id in full only once.
    private val classes = HashMap<String, ClassDescriptor>()
    private val methods = HashMap<String, MethodDescriptor>()

    @Synchronized
    fun read(file: File, section: String): MethodGraph<MethodDescriptor>? {
        var found = false
        var current = ""
        val nodes = LinkedHashMap<String, MethodNode<MethodDescriptor>>()
        val edges = ArrayList<MethodEdge<MethodDescriptor>>()
        for (words in lines(file)) {
            when (words[0]) {
                "method" -> if (current == section) {
                    nodes[words[1]] = MethodNode(descriptor(words[2], words[3], words[4])).apply {
                        count = words[5].toLong()
                        value = words[6].toLong()
                    }
                }
                "call" -> if (current == section) {
                    edges += MethodEdge(nodes.getValue(words[1]), nodes.getValue(words[2]), words.getOrNull(5)?.toShort() ?: 0).apply {
                        count = words[3].toLong()
                        value = words[4].toLong()
                    }
                }
                else -> {
                    current = key(words)
                    found = found || current == section
                }
            }
        }
        if (!found) return null
        for (node in nodes.values) {
            node.selfValue = node.value - edges.filter { it.startNode === node }.sumOf { it.value }
        }
        return MethodGraph(nodes.values.toList(), edges)
    }

    fun probes(file: File): List<ProbeDescriptor> =
            lines(file).filter { it[0] == "probe" }.map { ProbeDescriptor(it[1], it.drop(3).joinToString(" "), it[2], false) }

    private fun descriptor(className: String, name: String, signature: String): MethodDescriptor {
        val classDescriptor = classes.getOrPut(className) { ClassDescriptor(classes.size + 1L, className) }
        return methods.getOrPut("$className.$name$signature") { MethodDescriptor(methods.size + 1L, name, signature, classDescriptor) }
    }

    private fun key(header: List<String>) = if (header[0] == "probe") "probe ${header[1]}" else header[0]

    private fun lines(file: File): List<List<String>> =
            file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.map { it.split(Regex("\\s+")) }
}
