/*
 * Tests run profiles against CommonModel and reports whether one is such a model, whether it is
 * local or remote, and its host. Each check gives false, and the host is empty, when the flag
 * below is false.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.RunProfile
import com.intellij.javaee.run.configuration.CommonModel

/**
 * Any Throwable, such as a class that fails to load, leaves this flag false.
 */
private val isCommonModelAvailable =
    try { RunProfile::class.java.isAssignableFrom(CommonModel::class.java) } catch (e: Throwable) { false }

fun RunProfile.isLocalCommonModel(): Boolean {
    return isCommonModelAvailable && this is CommonModel && this.isLocal
}

fun RunProfile.isRemoteCommonModel(): Boolean {
    return isCommonModelAvailable && this is CommonModel && this.isLocal.not()
}

fun RunProfile.getCommonModelHost(): String {
    return if (isCommonModelAvailable && this is CommonModel) host else ""
}

fun RunProfile.isCommonModel(): Boolean {
    return isCommonModelAvailable && this is CommonModel
}
