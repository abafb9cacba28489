package com.zendeno.integrations.netbeans.launch

import org.openide.DialogDescriptor
import org.openide.DialogDisplayer
import org.openide.NotifyDescriptor
import java.awt.Dialog
import java.util.concurrent.LinkedBlockingQueue

/**
 * The IDE's dialogs for the tests (found through Lookup): keeps the messages ZendeNoModule shows.
 */
class TestDialogs : DialogDisplayer() {
    override fun notify(descriptor: NotifyDescriptor): Any {
        messages.add(descriptor.message.toString())
        return NotifyDescriptor.OK_OPTION
    }

    override fun createDialog(descriptor: DialogDescriptor): Dialog = throw UnsupportedOperationException()

    companion object {
        val messages = LinkedBlockingQueue<String>()
    }
}
