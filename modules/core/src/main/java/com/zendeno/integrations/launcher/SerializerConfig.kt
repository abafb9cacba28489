/*
 * Carries serializer settings; only protocolVersion is mutable, and volatile across threads.
 */
package com.zendeno.integrations.launcher

data class SerializerConfig(
    @Volatile var protocolVersion: Int,
    val methodDescClass: Class<*>,
    val classDescClass: Class<*>
)
