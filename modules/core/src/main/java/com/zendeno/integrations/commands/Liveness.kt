package com.zendeno.integrations.commands

/**
 * AllocConfiguration's no-arg constructor falls back to LIVE.
 */
enum class Liveness {
    LIVE,  // Only live instances
    GCED,  // Only GC'ed instances
    ALL,   // All instances
}
