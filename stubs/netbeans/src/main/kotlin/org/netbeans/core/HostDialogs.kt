// Stand-in for the NetBeans IDE's dialogs (the DialogDisplayer found through Lookup): shows each message
// with its kind and answers OK.
package org.netbeans.core

import org.openide.DialogDescriptor
import org.openide.DialogDisplayer
import org.openide.NotifyDescriptor
import java.awt.Dialog

class HostDialogs : DialogDisplayer() {
    override fun notify(descriptor: NotifyDescriptor): Any {
        val kind = when (descriptor.messageType) {
            NotifyDescriptor.ERROR_MESSAGE -> "Error"
            NotifyDescriptor.WARNING_MESSAGE -> "Warning"
            NotifyDescriptor.QUESTION_MESSAGE -> "Question"
            else -> "Information"
        }
        ModuleHost.show("[dialog] $kind: ${descriptor.message}")
        return NotifyDescriptor.OK_OPTION
    }

    override fun createDialog(descriptor: DialogDescriptor): Dialog = throw UnsupportedOperationException("createDialog")
}
