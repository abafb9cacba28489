// Stand-in for the NetBeans file chooser (FileChooserBuilder of org-openide-filesystems-nb, a Swing dialog that
// needs a screen): shows the chooser and answers with the file the system property zendeno.ide.chooseFile names;
// unset, the chooser is cancelled.
package org.openide.filesystems

import org.netbeans.core.ModuleHost
import java.io.File

class FileChooserBuilder(@Suppress("UNUSED_PARAMETER") key: Class<*>) {
    private var title = ""

    fun setTitle(title: String): FileChooserBuilder = apply { this.title = title }

    fun showOpenDialog(): File? {
        val file = System.getProperty("zendeno.ide.chooseFile")?.let(::File)
        ModuleHost.show("[file chooser] $title: ${file ?: "cancelled"}")
        return file
    }
}
