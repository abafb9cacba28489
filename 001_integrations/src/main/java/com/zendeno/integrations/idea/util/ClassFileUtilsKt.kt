/*
 * Finds compiled classes in a project's module output folders, reads bytecode details with
 * jclasslib, and converts between dotted class names and JVM descriptor syntax. findClassFile
 * returns a parsed ClassFile, and getMinLineNumber reads one method of such a class.
 * appendObjectType and describeParameters convert in opposite directions.
 */
package com.zendeno.integrations.idea.util

import com.intellij.openapi.compiler.CompilerPaths
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.zendeno.integrations.idea.ExceptionHandler
import java.io.File
import org.gjt.jclasslib.io.ClassFileReader
import org.gjt.jclasslib.structures.ClassFile
import org.gjt.jclasslib.structures.MethodInfo
import org.gjt.jclasslib.structures.attributes.CodeAttribute
import org.gjt.jclasslib.structures.attributes.LineNumberTableAttribute

fun findClassFile(className: String, project: Project): ClassFile? {
    try {
        // Every dot becomes a path separator, so nested classes need their binary name; for
        // example "a.Outer$Inner" maps to a/Outer$Inner.class.
        val fqAsPath = className.replace(".", File.separator) + ".class"
        val modules = ModuleManager.getInstance(project).modules
        val compilerOutputs: MutableList<VirtualFile> = ArrayList<VirtualFile>()
        for (module in modules) {
            // Each module adds its production folder before its test folder, and null folders are
            // dropped. The first existing file in this order is the one read.
            compilerOutputs.addAll(
                listOfNotNull(
                    CompilerPaths.getModuleOutputDirectory(module, false),
                    CompilerPaths.getModuleOutputDirectory(
                        module,
                        true
                    )
                )
            )
        }
        val classFile: File? = compilerOutputs.stream().map { vf: VirtualFile -> File(vf.path, fqAsPath) }
            .filter { obj: File -> obj.exists() }.findFirst().orElse(null)
        return if (classFile != null) ClassFileReader.readFromFile(classFile) else null
    } catch (e: Exception) {
        // Any failure, including an unreadable class file, goes to ExceptionHandler, and the
        // function then returns null.
        ExceptionHandler.handle(e)
    }
    return null
}

fun getMinLineNumber(methodInfo: MethodInfo?): Int? {
    val codeAttribute = methodInfo?.findAttribute(CodeAttribute::class.java)
    val lineNumberTableAttribute =
        codeAttribute?.findAttribute(LineNumberTableAttribute::class.java)
    // Returns null when the method, its Code attribute or its line table is missing, or when the
    // table is empty.
    return lineNumberTableAttribute?.lineNumberTable?.minOfOrNull { it.lineNumber }
}

fun StringBuilder.appendObjectType(parameterType: String) {
    // For example, "java.lang.String" is written as "Ljava/lang/String;".
    append("L")
    append(parameterType.replace('.', '/'))
    append(";")
}

// Turns a method descriptor into a readable parameter list like "(int,java.lang.String[])"
fun describeParameters(descriptor: String): String {
    val parts = arrayListOf<String>()
    var inClassName = false
    var arrayCount = 0
    val buffer = StringBuilder()
    for (descriptorChar in descriptor) {
        // Reading ends at the closing parenthesis, so the return type is ignored. The opening "("
        // hits the else branch and is skipped.
        if (descriptorChar == ')' || descriptorChar == ' ') {
            break
        }

        // Inside an L...; name, each character is copied with slashes turned into dots, until the
        // semicolon ends the name.
        if (inClassName && descriptorChar != ';') {
            buffer.append(if (descriptorChar == '/') '.' else descriptorChar)
            continue
        }

        buffer.append(
            when (descriptorChar) {
                'B' -> "byte"

                'C' -> "char"

                'D' -> "double"

                'F' -> "float"

                'I' -> "int"

                'J' -> "long"

                'S' -> "short"

                'Z' -> "boolean"

                '[' -> {
                    // Array dimensions are counted and added as "[]" once the element type is
                    // complete; for example "(I[Ljava/lang/String;)V" yields
                    // "(int,java.lang.String[])".
                    arrayCount++
                    continue
                }

                ';' -> {
                    inClassName = false
                    ""
                }

                'L' -> {
                    inClassName = true
                    continue
                }

                else -> continue
            }
        )

        repeat(arrayCount) { buffer.append("[]") }
        arrayCount = 0

        parts.add(buffer.toString())
        buffer.setLength(0)
    }

    return parts.joinToString(",", "(", ")")

}
