// Stand-in for the NetBeans Ant runner (ActionUtils of the Ant module, which runs Ant inside the IDE): shows the
// build script, the targets and the properties Ant would run with, and the files changed for that run.
package org.apache.tools.ant.module.api.support

import org.netbeans.core.ModuleHost
import org.openide.execution.ExecutorTask
import org.openide.filesystems.FileObject
import org.openide.filesystems.FileUtil
import java.util.Properties

object ActionUtils {
    @JvmStatic
    fun runTarget(buildXml: FileObject, targetNames: Array<String>?, properties: Properties?): ExecutorTask? {
        ModuleHost.show("[ant] ${FileUtil.toFile(buildXml)} ${targetNames?.joinToString(" ") ?: "(default target)"}")
        properties?.stringPropertyNames()?.sorted()?.forEach { ModuleHost.show("    $it=${properties.getProperty(it)}") }
        ModuleHost.reportFiles()
        return null
    }
}
