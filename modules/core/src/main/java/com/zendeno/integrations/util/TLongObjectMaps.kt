/*
 * Adds getOrPut to Trove long-keyed maps: a null from get computes, stores and returns
 * defaultValue.
 */
package com.zendeno.integrations.util

import gnu.trove.map.TLongObjectMap

fun <V : Any> TLongObjectMap<V>.getOrPut(key: Long, defaultValue: () -> V): V {
    val v = get(key)
    return if (v == null) {
        val answer = defaultValue()
        put(key, answer)
        answer
    } else {
        v
    }
}
