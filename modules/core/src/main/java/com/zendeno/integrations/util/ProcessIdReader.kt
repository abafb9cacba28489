/*
 * Parses the digits before '@' in the runtime MXBean name, so "1234@host" gives 1234. It returns 0
 * on any failure.
 */
package com.zendeno.integrations.util

import java.lang.management.ManagementFactory

fun currentProcessId(): Int {
  try {
    val n: String = ManagementFactory.getRuntimeMXBean().name
    val pos = n.indexOf('@')
    if (pos > 0) {
      return n.substring(0, pos).toInt()
    }
  } catch (e: Throwable) {
    e.printStackTrace()
  }
  return 0
}
