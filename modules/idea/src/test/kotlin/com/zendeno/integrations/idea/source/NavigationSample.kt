package com.zendeno.integrations.idea.source

import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler
import java.io.File
import javax.tools.ToolProvider

/**
 * The sample project "demo" in [dir] (the folder HostFixture opens): Java and Kotlin sources and
 * their class files in target/classes. Shapes.class is built from a version of the source that
 * still has legacy() on its last line, so that method is in the class file only.
 */
object NavigationSample {
    val shapes = """
        package p;

        public class Shapes {
            static int count;
            static {
                count = 1;
            }
            public Shapes() {
            }
            public Shapes(int n) {
                count = n;
            }
            public int area(int side) {
                Runnable r = () -> count++;
                r.run();
                return side * side;
            }
            public int area(String side) {
                Object o = new Object() {
                    public String toString() {
                        return side;
                    }
                };
                return o.toString().length();
            }
            static class Corner {
                int angle() {
                    return 90;
                }
            }
        LEGACY}
    """.trimIndent()

    val kits = """
        package p

        class Kits(val n: Int) {
            var count: Int = 0
                get() = field + 1
            fun work(s: String): Int {
                val f = { x: Any -> x.hashCode() + n }
                return f(s)
            }
            fun String.twice(k: Int): String = repeat(k)
            suspend fun fetch(i: Int): Int = i
        }

        fun topLevel(a: Long): Long = a * 2
    """.trimIndent()

    fun write(dir: File) {
        val project = File(dir, "demo")
        val java = File(project, "src/main/java/p/Shapes.java").apply { parentFile.mkdirs() }
        val kotlin = File(project, "src/main/kotlin/p/Kits.kt").apply { parentFile.mkdirs() }
        val classes = File(project, "target/classes").apply { mkdirs() }
        java.writeText(shapes.replace("LEGACY", "    int legacy() { return 0; }\n"))
        kotlin.writeText(kits)
        // kotlinc runs in its own process, as its environment would replace the IDE's application
        val stdlib = File(KotlinVersion::class.java.protectionDomain.codeSource.location.toURI())
        val kotlinc = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("java.class.path"),
            K2JVMCompiler::class.java.name, "-d", classes.path, "-classpath", stdlib.path, "-no-stdlib", "-no-reflect", "-jvm-target", "17", kotlin.path)
            .inheritIO().start().waitFor()
        check(kotlinc == 0) { "kotlinc: $kotlinc" }
        check(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", classes.path, java.path) == 0)
        java.writeText(shapes.replace("LEGACY", ""))
    }
}
