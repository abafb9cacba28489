/*
 * Loads the plugin icons from classpath resources as top-level values. getRecordingIcon picks
 * cpuIcon or memoryIcon, and the probe popup in FrontendPanel uses probesIcon.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/**
 * 16x16px ZendeNo logo.
 */
val logoIcon: Icon = IconLoader.getIcon("/icons/zendeno_16.png")

/**
 * 13x13px ZendeNo logo.
 */
val smallIcon: Icon = IconLoader.getIcon("/icons/zendeno_13.png")

/**
 * 18x18px ZendeNo logo.
 */
val zendenoIcon18: Icon = IconLoader.getIcon("/icons/zendeno_18.png")

val attachIcon: Icon = IconLoader.getIcon("/icons/attach_18.png")
val cpuIcon: Icon = IconLoader.getIcon("/icons/cpu_16.png")
val memoryIcon: Icon = IconLoader.getIcon("/icons/memory_16.png")
val probesIcon: Icon = IconLoader.getIcon("/icons/probes_16.png")
