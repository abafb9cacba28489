package com.zendeno.integrations.launcher

import java.io.IOException

/**
 * The two sides could not agree on a protocol version.
 */
class IncompatibleVersionException : IOException("incompatible protocol version")
