/*
 * Extension properties that tell whether a run profile is a CommonModel, local or remote, and read
 * its host. Each one checks COMMON_MODEL_SUPPORTED first, so all report false or an empty host
 * when that class cannot be loaded.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.RunProfile
import com.intellij.javaee.run.configuration.CommonModel

/**
 * Evaluated once, when the file is initialized. If the CommonModel class is missing at runtime,
 * resolving it throws a Throwable such as NoClassDefFoundError, and the flag becomes false.
 */
private val COMMON_MODEL_SUPPORTED = try {
    RunProfile::class.java.isAssignableFrom(CommonModel::class.java)
} catch (e: Throwable) {
    false
}

public val RunProfile.isLocalCommonModel: Boolean get() = COMMON_MODEL_SUPPORTED && this is CommonModel && isLocal

public val RunProfile.isRemoteCommonModel: Boolean get() = COMMON_MODEL_SUPPORTED && this is CommonModel && !isLocal

val RunProfile.commonModelHost
    get() = if (COMMON_MODEL_SUPPORTED && this is CommonModel) host else ""

public val RunProfile.isCommonModel: Boolean get() = COMMON_MODEL_SUPPORTED && this is CommonModel
