/*
 * Loads the plugin's icons once from the classpath: the ZendeNo logo in three sizes, plus the
 * attach, CPU, memory and probes icons.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

val icon16: Icon = IconLoader.getIcon("/icons/zendeno_16.png")
val icon13: Icon = IconLoader.getIcon("/icons/zendeno_13.png")
val icon18: Icon = IconLoader.getIcon("/icons/zendeno_18.png")
val attach18: Icon = IconLoader.getIcon("/icons/attach_18.png")
val ICON_CPU_16: Icon = IconLoader.getIcon("/icons/cpu_16.png")
val ICON_MEMORY_16: Icon = IconLoader.getIcon("/icons/memory_16.png")
val probes16: Icon = IconLoader.getIcon("/icons/probes_16.png")
