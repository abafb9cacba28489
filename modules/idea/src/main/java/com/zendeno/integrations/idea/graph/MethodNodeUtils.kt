/*
 * Turns a method node's descriptor into display names and a source navigation target.
 * qualifiedName supplies the class-dot-method prefix that qualifiedSignature extends with the
 * signature cut at ')'.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.source.MethodNameAndSignature
import com.zendeno.integrations.idea.source.NavigationTarget
import com.zendeno.integrations.idea.support.substringUpTo

fun qualifiedName(methodNode: MethodNode<MethodDescriptor>): String =
    methodNode.methodDescriptor.classDescriptor.name + '.' + methodNode.methodDescriptor.name

fun qualifiedSignature(methodNode: MethodNode<MethodDescriptor>): String =
    qualifiedName(methodNode) + methodNode.methodDescriptor.signature.substringUpTo(')')

fun isNestedClass(methodNode: MethodNode<MethodDescriptor>): Boolean {
    val name = methodNode.methodDescriptor.classDescriptor.name
    // A '$' after the last '.' marks a nested class. "a.B$C" gives 3 > 1, so true, while "a$b.C"
    // gives 1 > 3, so false. A name without '$' gives -1, which is never greater.
    return name.lastIndexOf('$') > name.lastIndexOf('.')
}

fun toSourceLocation(methodNode: MethodNode<MethodDescriptor>): NavigationTarget {
    val md = methodNode.methodDescriptor
    val cd = md.classDescriptor
    return NavigationTarget(
        cd.name,
        cd.lambdaStart,
        cd.lambdaContiguous,
        MethodNameAndSignature(md.name, md.signature)
    )
}
