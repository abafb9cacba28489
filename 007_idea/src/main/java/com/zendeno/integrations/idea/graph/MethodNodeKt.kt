/*
 * Extension properties on a method node that build display strings, an inner-class test and a
 * navigation target from its descriptor. The signature form adds to the class-and-method name the
 * part of the signature that substringUpToChar returns for ')'.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.actions.substringUpToChar
import com.zendeno.integrations.idea.source.MethodNameAndSignature
import com.zendeno.integrations.idea.source.NavigationTarget

val MethodNode<MethodDescriptor>.classAndMethod: String
  get() =
    methodDescriptor.classDescriptor.name + "." + methodDescriptor.name

val MethodNode<MethodDescriptor>.classAndMethodWithSignature: String
  get() =
    classAndMethod + substringUpToChar(methodDescriptor.signature, ')')

val MethodNode<MethodDescriptor>.isInnerClass: Boolean
  get() {
    val name = methodDescriptor.classDescriptor.name
    // The name counts as inner when a '$' comes after the last '.', e.g. "a.B$C" gives 3 > 1,
    // while "a.B" gives -1 > 1 and is false.
    return name.lastIndexOf('$') > name.lastIndexOf('.')
  }

val MethodNode<MethodDescriptor>.navigationTarget: NavigationTarget
  get() {
    return NavigationTarget(
      methodDescriptor.classDescriptor.name,
      methodDescriptor.classDescriptor.lambdaStart,
      methodDescriptor.classDescriptor.lambdaContiguous,
      methodDescriptor.let { MethodNameAndSignature(it.name, it.signature) }
    )
  }
