/*
 * Finds a compiled class in the project's module output directories and parses it with JClassLib.
 * It also provides small helpers for method line numbers and JVM type descriptors. findClassFile
 * yields a ClassFile whose MethodInfo can go to getMinLineNumber. parseParameterTypes and
 * appendClassDescriptor convert between dotted names and descriptor syntax.
 */
package com.zendeno.integrations.idea.support

import com.intellij.openapi.compiler.CompilerPaths
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.zendeno.integrations.idea.logError
import org.gjt.jclasslib.io.ClassFileReader
import org.gjt.jclasslib.structures.ClassFile
import org.gjt.jclasslib.structures.MethodInfo
import org.gjt.jclasslib.structures.attributes.CodeAttribute
import org.gjt.jclasslib.structures.attributes.LineNumberTableAttribute
import java.io.File

/*
 * Utility functions around JClassLib's class file handling.
 */
object ClassFileLoader {

fun findClassFile(className: String, project: Project): ClassFile? {
    try {
        // For example, "a.b.C" becomes "a/b/C.class" where the separator is '/'.
        val path = className.replace(".", File.separator) + ".class"
        // Each module contributes its production and then its test output directory. Missing
        // directories are dropped, and the first existing file wins.
        val outputDirs = ModuleManager.getInstance(project).modules
            .map { listOf(
                CompilerPaths.getModuleOutputDirectory(it, false),
                CompilerPaths.getModuleOutputDirectory(it, true)
            ) }
            .flatten()
            .filterNotNull()
            .map { File(it.path, path) }
        return outputDirs
            .firstOrNull { it.exists() }
            ?.let {
                ClassFileReader.readFromFile(it)
            }
    } catch (e: Exception) {
        // Any failure is logged and reported as null, the same as a class that was not found.
        logError(e)
        return null
    }
}

fun getMinLineNumber(methodInfo: MethodInfo?): Int? {
    val codeAttribute = methodInfo?.findAttribute(CodeAttribute::class.java)
    val lineNrTable = codeAttribute?.findAttribute(LineNumberTableAttribute::class.java)
    // Null when the method, its Code attribute or its line table is absent, or when the table is
    // empty.
    return lineNrTable?.lineNumberTable?.map { it.lineNumber.toInt() }?.minOrNull()
}

fun StringBuilder.appendClassDescriptor(parameterType: String) {
    this
        .append("L")
        .append(parameterType.replace('.', '/'))
        .append(";")
}

/**
 * For "(I[Ljava/lang/String;J)V", '(' is ignored, and 'I' gives int. '[' raises the dimension, and
 * 'L' through ';' collects java.lang.String, which becomes java.lang.String[]. 'J' gives long, and
 * ')' stops. The result is "(int,java.lang.String[],long)".
 */
fun parseParameterTypes(descriptor: String): String {
    val types = mutableListOf<String>()
    var isClassName = false
    var arrayDimension = 0
    val type = StringBuilder()
    for (ch in descriptor) {
        // Stopping here means the return type is never parsed.
        if (ch == ')' || ch == ' ') {
            break
        }
        if (isClassName && ch != ';') {
            type.append(if (ch == '/') '.' else ch)
            continue
        }
        val paramType = when (ch) {
            'C' -> "char"
            'Z' -> "boolean"
            'B' -> "byte"
            'S' -> "short"
            'I' -> "int"
            'F' -> "float"
            'J' -> "long"
            'D' -> "double"
            'L' -> { isClassName = true; null }
            ';' -> { isClassName = false; "" }
            '[' -> { arrayDimension++; null }
            else -> null
        }
        if (paramType != null) {
            type.append(paramType)
            repeat(arrayDimension) {
                type.append("[]")
            }
            // The array dimension applies only to the type just finished.
            arrayDimension = 0
            types.add(type.toString())
            type.setLength(0)
        }
    }
    return types.joinToString(",", "(", ")")
}
}
