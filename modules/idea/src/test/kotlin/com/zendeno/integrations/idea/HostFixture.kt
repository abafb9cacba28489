package com.zendeno.integrations.idea

import com.intellij.idea.PluginHost
import com.zendeno.standin.StandInInstall
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream

/**
 * A project folder opened in the host example, with the ZendeNo stand-in as the configured
 * executable (unless [configured] is false). [script] is what the stand-in sends on its own.
 */
class HostFixture(val dir: File, script: String = "", configured: Boolean = true) : AutoCloseable {
    val log = File(dir, "zendeno.log")
    val executable: String = StandInInstall.create(File(dir, "zendeno").apply { mkdirs() }, "13.0",
        mapOf("log" to log.path, "script" to File(dir, "script.txt").apply { writeText(script) }.path))
    val config = File(dir, "config").apply { mkdirs() }
    private val output = ByteArrayOutputStream()
    private val stdout = System.out
    val host: PluginHost

    init {
        val project = File(dir, "demo")
        File(project, "src/main/java/demo").mkdirs()
        File(project, "src/main/java/demo/Main.java").writeText("package demo;\n\npublic class Main {\n    public static void main(String[] args) {\n    }\n}\n")
        File(project, "dump.hprof").writeText("heap")
        if (configured) {
            File(config, "zendeno.xml").writeText("<application><component name=\"ZendeNoPlugin\"><option name=\"executablePath\" value=\"$executable\" /></component></application>")
        }
        System.setProperty("zendeno.ide.config", config.path)
        System.setOut(PrintStream(Tee(output, stdout), true))
        host = PluginHost.open(project)
    }

    /** What the IDE printed so far: dialogs, notifications, editors. */
    val shown: String
        get() = output.toString()

    /** Waits until the stand-in has logged [times] lines containing the text, and returns the log. */
    fun awaitLog(text: String, times: Int = 1): String {
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            if (log.isFile && log.readLines().count { it.contains(text) } >= times) {
                host.waitFor(100)
                return log.readText()
            }
            Thread.sleep(50)
        }
        throw AssertionError("ZendeNo did not log \"$text\":\n" + (if (log.isFile) log.readText() else ""))
    }

    override fun close() {
        host.close()
        System.setOut(stdout)
    }

    private class Tee(val a: OutputStream, val b: OutputStream) : OutputStream() {
        override fun write(byte: Int) {
            a.write(byte)
            b.write(byte)
        }
    }
}
