package com.zendeno.integrations.idea.runner

import com.zendeno.common.Platform

/**
 * Describes a target only by platform and word size; nothing is checked on disk, so it is always
 * available.
 */
class PlatformJvm(val platform: Platform, private val arch64bit: Boolean) : JvmPath {

  /**
   * JVM of this type is always available.
   *
   * @return true
   */
  override val isAvailable: Boolean
    get() = true

  val is64Bit: Boolean
    get() = arch64bit

  override val description: String
    get() = "${if (arch64bit) 64 else 32} bit JVM on $platform"
}
