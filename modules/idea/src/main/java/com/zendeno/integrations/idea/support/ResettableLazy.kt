/*
 * Lazy value with double-checked initialisation under a lock. It can be reset so the next read
 * runs the initializer again, or set directly when used as a property delegate.
 */
package com.zendeno.integrations.idea.support

import java.io.Serializable
import kotlin.reflect.KProperty

/**
 * Same as lazy from the Kotlin standard library, but can be reset, by calling reset().
 */
class ResettableLazy<T>(private val initializer: () -> T) : Serializable, Lazy<T> {
    @Volatile
    private var _value: Any? = Uninitialized

    fun reset() {
        _value = Uninitialized
    }

    override val value: T
        get() {
            val currentValue = _value
            // Fast path without the lock. @Volatile makes a value stored under the lock visible
            // here.
            if (currentValue !== Uninitialized) {
                @Suppress("UNCHECKED_CAST")
                return currentValue as T
            }

            return synchronized(this) {
                val lockedValue = _value
                // Re-checked under the lock so that concurrent readers after a reset run the
                // initializer only once. If initializer throws, the value stays unset and the next
                // read retries.
                if (lockedValue !== Uninitialized) {
                    @Suppress("UNCHECKED_CAST")
                    lockedValue as T
                } else {
                    val typedValue = initializer()
                    _value = typedValue
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== Uninitialized

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    /**
     * Stores the value directly and skips the initializer.
     */
    operator fun setValue(thisRef: Any, property: KProperty<*>, newValue: T) {
        _value = newValue
    }

    private object Uninitialized
}
